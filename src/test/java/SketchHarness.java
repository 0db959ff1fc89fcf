import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import processing.event.KeyEvent;
import processing.event.MouseEvent;

/**
 * Starts one ProbVis window, as main does, on the display that .ci/run provides, and drives it the
 * way a user does: mouse and key events go through the sketch's event queue. Only the folder
 * chooser's dialog is replaced: selectFolder answers with the folder the test has chosen, through
 * the same callback. Test code that reads the sketch runs on its animation thread.
 */
class SketchHarness extends ProbVis
{
   static SketchHarness sketch;
   File chosen;
   final Queue<Runnable> _tasks = new ConcurrentLinkedQueue<>();
   volatile CompletableFuture<int[]> _shot;

   static synchronized SketchHarness open() throws Exception {
      if (sketch == null) {
         sketch = new SketchHarness();
         runSketch(new String[] { "ProbVis" }, sketch);
         long end = System.currentTimeMillis() + 60000;
         while (sketch.frameCount < 3 && System.currentTimeMillis() < end) Thread.sleep(50);
         if (sketch.frameCount < 3) throw new IllegalStateException("the sketch did not start");
      }
      return sketch;
   }

   @Override
   public void selectFolder(String prompt, String callback) {
      selectCallback(chosen, callback, this);
   }

   @Override
   public void setup() {
      super.setup();
      registerMethod("pre", new Hooks());
      registerMethod("draw", new Hooks());
   }

   public class Hooks
   {
      public void pre() {
         for (Runnable r; (r = _tasks.poll()) != null; ) r.run();
      }
      public void draw() {
         CompletableFuture<int[]> shot = _shot;
         if (shot != null) {
            _shot = null;
            loadPixels();
            shot.complete(pixels.clone());
         }
      }
   }

   /** Runs the code on the animation thread, between two frames, and returns its result. */
   <T> T call(Callable<T> code) throws Exception {
      CompletableFuture<T> result = new CompletableFuture<>();
      _tasks.add(() -> {
         try { result.complete(code.call()); } catch (Throwable e) { result.completeExceptionally(e); }
      });
      return result.get(30, TimeUnit.SECONDS);
   }

   void frames(int n) throws Exception {
      int end = call(() -> frameCount) + n;
      while (call(() -> frameCount) < end) Thread.sleep(10);
   }

   /** The window's pixels, once the controls are drawn. */
   int[] screen() throws Exception {
      CompletableFuture<int[]> shot = new CompletableFuture<>();
      _shot = shot;
      return shot.get(30, TimeUnit.SECONDS);
   }

   void mouse(int action, int x, int y, int button) throws Exception {
      postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, x, y, button, 1));
   }

   void click(int x, int y) throws Exception {
      mouse(MouseEvent.MOVE, x, y, 0);
      mouse(MouseEvent.PRESS, x, y, LEFT);
      mouse(MouseEvent.RELEASE, x, y, LEFT);
      frames(2);
   }

   /** A press at (x, y), a drag by (dx, dy) in steps, and a release. */
   void drag(int x, int y, int dx, int dy, int button) throws Exception {
      mouse(MouseEvent.MOVE, x, y, 0);
      mouse(MouseEvent.PRESS, x, y, button);
      frames(2);
      for (int i = 1; i <= 4; i++) {
         mouse(MouseEvent.DRAG, x + dx*i/4, y + dy*i/4, button);
         frames(1);
      }
      mouse(MouseEvent.RELEASE, x + dx, y + dy, button);
      frames(2);
   }

   void key(int action, char k) throws Exception {
      postEvent(new KeyEvent(null, System.currentTimeMillis(), action, 0, k, 0));
   }

   void type(char k) throws Exception {
      key(KeyEvent.PRESS, k);
      key(KeyEvent.RELEASE, k);
      frames(2);
   }

   /** Loads the folder through the Load Data button. */
   void load(File folder) throws Exception {
      chosen = folder;
      click(40, 16);
      frames(2);
   }

   /**
    * A 3 x 3 grid, 60 px apart in the plane z = 0 with its centre vertex (4) at the origin, and
    * 40 samples a vertex: vertex i holds 0..39 raised to a power that grows with i, so each
    * histogram has another shape.
    */
   static File writeGrid() throws IOException {
      Path dir = Files.createTempDirectory("probvis");
      StringBuilder geometry = new StringBuilder(), data = new StringBuilder();
      for (int i = 0; i < 9; i++) {
         geometry.append((i % 3 - 1)*60).append(' ').append((i / 3 - 1)*60).append(" 0\n");
         for (int s = 0; s < 40; s++) {
            data.append(s > 0 ? " " : "").append(Math.pow(s, 1 + i/4.0));
         }
         data.append('\n');
      }
      Files.writeString(dir.resolve("geometry.txt"), geometry);
      Files.writeString(dir.resolve("connectivity.txt"),
                        "0 1 4\n0 4 3\n1 2 5\n1 5 4\n3 4 7\n3 7 6\n4 5 8\n4 8 7\n");
      Files.writeString(dir.resolve("data.txt"), data);
      return dir.toFile();
   }
}
