/*
 * Empty per-subimage metadata type; the patron repository uses an instance of it as its default.
 */
package loc.cafe;

public class PatronSubimageMetadata {

}
