/*
 * Runs the batch in MesoTest.run_operation on the example settings, with inputs taken from the
 * example folder and output sent to a temporary folder. It then checks that each configured system
 * and level wrote its four product files and a non-empty feature list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MesoTestTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // the batch on example/set_json.txt and the example files, into a temporary folder
    @Test
    public void runsEverySystemOfTheExample() throws Exception {
        JSONObject set = JSONObject.parseObject(new String(Files.readAllBytes(Paths.get("example/set_json.txt")), "UTF-8"));
        // Each input mode path is prefixed with "example/" so it resolves from the working folder.
        for (String mode : new String[]{"input_wind_dir_mode", "input_height_dir_mode", "input_presure_dir_mode"})
            set.put(mode, "example/" + set.getString(mode));
        File out = tmp.getRoot();
        set.put("output_dir_root", out.getPath());
        // run_operation is private and is called on no instance, so it is reached by reflection
        // with a null receiver.
        Method run = MesoTest.class.getDeclaredMethod("run_operation", Map.class);
        run.setAccessible(true);
        run.invoke(null, set);

        JSONObject systems = set.getJSONObject("weather_system");
        // The example configures nine systems, each of which must list at least one level.
        assertEquals(9, systems.size());
        for (String system : systems.keySet()) {
            JSONObject levels = systems.getJSONObject(system);
            assertFalse(system, levels.isEmpty());
            for (String level : levels.keySet()) {
                // Only highLowPressure writes to a folder whose name differs from its key, in
                // lower case.
                String folder = system.equals("highLowPressure") ? "highlowpressure" : system;
                File dir = new File(out, folder + "/" + level);
                for (String kind : new String[]{"json", "feature", "id", "value"})
                    assertTrue(dir + "/" + kind, new File(dir, kind + "/24070108.024").isFile());
                JSONObject result = JSONObject.parseObject(new String(Files.readAllBytes(
                        new File(dir, "json/24070108.024").toPath()), "UTF-8"));
                assertFalse(dir.getPath(), result.getJSONArray("features").isEmpty());
            }
        }
    }
}
