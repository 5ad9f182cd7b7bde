/*
 * Per-attendee settings loaded from a file: wanted texture names, three messages, a placement
 * offset, a quirk and a count N. The messages are passed through a caller-supplied substitution.
 */
package mini.gallery;

import java.io.File;
import java.util.function.Function;

import owg.shallowserializer.ShallowSerializer;
import owg.util.euclidian.V3F;

public class AttendeeProperties
{
	static ShallowSerializer<AttendeeProperties> serializer = new ShallowSerializer<>(AttendeeProperties.class);
	StringHashSet desiredTexNames = new StringHashSet();
	String desiredMessage = "desiredMessage";
	String satisfiedMessage = "satisfiedMessage";
	String almostMessage = "almostMessage";
	V3F offset = new V3F();
	@ShallowSerializer.PrintEnumConstants
	NeedyAttendee.Quirk quirk = NeedyAttendee.Quirk.N_PAINTINGS;
	int N = 1;
	
	public static AttendeeProperties read(File file, Function<String,String> subs)
	{
		AttendeeProperties a = serializer.read(file);
		// The object is written back before the substitution, so the file keeps the raw messages.
		serializer.write(file,a);
		a.desiredMessage=subs.apply(a.desiredMessage);
		a.satisfiedMessage=subs.apply(a.satisfiedMessage);
		a.almostMessage=subs.apply(a.almostMessage);
		return a;
	}
}
