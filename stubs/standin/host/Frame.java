// The stand-in host's record of one rendered client frame: text, lines, models and items, each
// with the world position the pose stack put it at. Tests read it; the start prints it.
package standin.host;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector4f;

import net.minecraft.world.phys.Vec3;

public final class Frame {
    public record Drawn(String kind, String what, Vec3 at) {
        @Override
        public String toString() { return kind + " " + what + " at " + at; }
    }

    private static final List<Drawn> DRAWN = new ArrayList<>();
    private static Vec3 camera = Vec3.f_82478_;

    private Frame() {
    }

    public static synchronized void begin(Vec3 cameraPosition) {
        DRAWN.clear();
        camera = cameraPosition;
    }

    /** Records a thing drawn at the origin of the given pose, or at a camera-relative point. */
    public static synchronized void draw(String kind, String what, Matrix4f pose, float x, float y, float z) {
        Vector4f point = pose.transform(new Vector4f(x, y, z, 1.0F));
        DRAWN.add(new Drawn(kind, what, new Vec3(point.x() + camera.f_82479_, point.y() + camera.f_82480_, point.z() + camera.f_82481_)));
    }

    public static synchronized void drawAt(String kind, String what, double x, double y, double z) {
        DRAWN.add(new Drawn(kind, what, world(x, y, z)));
    }

    /** A camera-relative point in the world. */
    public static synchronized Vec3 world(double x, double y, double z) {
        return new Vec3(x + camera.f_82479_, y + camera.f_82480_, z + camera.f_82481_);
    }

    public static synchronized List<Drawn> drawn(String kind) {
        return DRAWN.stream().filter(drawn -> drawn.kind().equals(kind)).toList();
    }

    public static synchronized List<Drawn> drawn() {
        return new ArrayList<>(DRAWN);
    }
}
