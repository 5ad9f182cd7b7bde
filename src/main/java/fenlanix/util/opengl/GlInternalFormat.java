/*
 * Common type for the base and sized internal-format enums, exposing the integer GL receives.
 */
package fenlanix.util.opengl;

public interface GlInternalFormat
{
    int value();
}
