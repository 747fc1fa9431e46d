package com.lordavia.longfigurecollage.ui.activitys;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.lordavia.longfigurecollage.R;
import com.lordavia.longfigurecollage.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    /** The start: MyApp, then the LAUNCHER activity; writes target/home.png. */
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ComponentName component = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0).getComponentInfo().getComponentName();
        Activity home = Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class),
                launch.setComponent(component)).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_nine_cut).getVisibility());
        TestDevice.screenshot(home.getWindow().getDecorView(), "home");
    }

    @Test
    public void nineCutPicksOnePhotoThenOpensTheEditor() throws Exception {
        TestDevice.mountStorage();
        String photo = TestDevice.putPhoto("a", 90, 60, 0xffff0000, 0xff0000ff);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.tv_nine_cut).performClick();
        TestDevice.pick(home, photo);
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(GridMakeActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(0, editor.getIntExtra("intent_operation", -1));
        assertEquals(Arrays.asList(photo), editor.getStringArrayListExtra("image_list"));
    }
}
