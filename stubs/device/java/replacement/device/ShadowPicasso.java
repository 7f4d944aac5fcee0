// Stand-in for a phone's fresh process (host stand-in for Robolectric): each test starts the app again in the same JVM, so Picasso's singleton of the last start must give way to the new one, as it would in a new process.
package replacement.device;

import com.squareup.picasso.Picasso;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = Picasso.class, isInAndroidSdk = false)
public class ShadowPicasso {

    @Implementation
    protected static void setSingletonInstance(Picasso picasso) {
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", picasso);
    }
}
