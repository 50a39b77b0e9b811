/*
 * Looks up the string resource app_name by name through Robolectric's application and checks its
 * label, which shows that the packed resources reach the app.
 */
package build;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void packedResourcesReachTheApp() {
        Context ctx = RuntimeEnvironment.getApplication();
        int id = ctx.getResources().getIdentifier("app_name", "string", ctx.getPackageName());
        assertEquals("Ad SDK parts", ctx.getString(id));
    }
}
