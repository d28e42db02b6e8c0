// Stand-in for the ad SDK's start-up class, which no registry here serves: b.a(context, appId) starts nothing.
package aa;

import android.content.Context;

public class b {
    public static void a(Context context, String appId) {
    }
}
