/*
 * Drives one shared ProbVis window through SketchHarness with posted mouse and key events, then
 * checks the sketch's fields and the window's pixels after each user action. The window and a
 * temporary 3 x 3 grid folder are made once for the whole class. Before every test except
 * j01Start, the grid is reloaded and 'h' is typed, so each test starts from loaded data and a
 * reset camera. Tests run in method-name order, so j01Start sees the window before any data
 * exists. Field reads go through s.call on the animation thread, and pixel checks use s.screen,
 * taken after the controls are drawn.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.TestMethodOrder;

import controlP5.Textlabel;
import processing.core.PConstants;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/**
 * One test a job of ../shared/JOBS.md, in the running window, through the controls and handlers
 * as the program joins them. Positions are window pixels where ProbVis places its controls.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ProbVisJobsTest
{
   /**
    * A pixel equal to BUTTON means a control is drawn there, and BACKGROUND means nothing is. The
    * tests use this to tell shown controls from hidden ones.
    */
   static final int BUTTON = 0xFFAAAAAA, BACKGROUND = 0xFFC0C0C0;
   static SketchHarness s;
   static File grid;

   @BeforeAll
   static void open() throws Exception {
      s = SketchHarness.open();
      grid = SketchHarness.writeGrid();
   }

   @BeforeEach
   void loadGrid(TestInfo test) throws Exception {
      // j01Start is left out because it checks the window before any data is loaded.
      if (!test.getTestMethod().get().getName().equals("j01Start")) {
         s.load(grid);
         // 'h' zeroes the pan and turn left by an earlier test, as j08Camera shows with trans.x +
         // rot.y == 0 after it.
         s.type('h');
      }
   }

   static int pixel(int[] screen, int x, int y) {
      // The screen array is row-major with s.width pixels a row, so (76, 7) in the 1000-wide
      // window is index 7*1000 + 76 = 7076.
      return screen[y*s.width + x];
   }

   static String text(Textlabel label) throws Exception {
      // Reads the label's private _text field by reflection, so the check sees the exact string
      // the label holds.
      java.lang.reflect.Field f = Textlabel.class.getDeclaredField("_text");
      f.setAccessible(true);
      return (String)f.get(label);
   }

   @Test
   void j01Start() throws Exception {
      assertEquals(1000, s.width);
      assertEquals(500, s.height);
      assertEquals(256, s.binBox.value());
      int[] screen = s.screen();
      assertEquals(BUTTON, pixel(screen, 76, 7), "Load Data");
      assertEquals(BUTTON, pixel(screen, 222, 7), "bin box");
      // Update, Reset Camera, Mesh, Overlay, Change, Change/Modify, the switch: all hidden.
      for (int[] at : new int[][] { {281, 7}, {461, 7}, {556, 7}, {675, 7}, {913, 7}, {320, 398}, {855, 412} }) {
         assertEquals(BACKGROUND, pixel(screen, at[0], at[1]), at[0] + "," + at[1]);
      }
      // Space before any data is loaded leaves the sketch running.
      s.type(' ');
      // The call coming back at all shows the animation thread still answers, and the null shows
      // that Space built no measure.
      assertNull(s.call(() -> s.pdfDiff));
   }

   @Test
   void j02Load() throws Exception {
      assertTrue(s.call(() -> s.dataLoaded));
      // 9 vertices from the 3 x 3 grid and 8 triangles from the eight rows of connectivity.txt.
      assertEquals(9, (int)s.call(() -> s.object.getNumPts()));
      assertEquals(8, (int)s.call(() -> s.object.getNumTris()));
      assertEquals(256, (int)s.call(() -> s.distrib.getHistogram(0).length));
      assertEquals("Gaussian", s.call(() -> s.distrib.getLabel()));
      assertEquals("L1 Norm", s.call(() -> s.pdfDiff.getTypeName()));
      double[] d = s.call(() -> s.pdfDiff.getDistances());
      assertEquals(9, d.length);
      // Vertex i's samples are raised to the power 1 + i/4, so corner 0 and corner 8 get different
      // histograms and so different distances.
      assertNotEquals(d[0], d[8]);
      // The mesh is coloured in the 2D map, one colour a vertex, and the bar is labelled.
      int[] colors = s.call(() -> s.overlay.mesh._meshColors);
      assertEquals(9, colors.length);
      assertNotEquals(colors[0], colors[8]);
      assertEquals("L1 Norm", s.call(() -> s.overlay.colorbar._label));
      assertEquals("Variance", s.call(() -> s.overlay.colorbar._label2));
      // The pointer sits on the vertex nearest the origin, which the panels and bar markers show.
      assertEquals(4, (int)s.call(() -> s.currentPt.idx()));
      // The bar's value marker tracks the distance at the current vertex 4.
      assertEquals(d[4], s.call(() -> s.overlay.colorbar._value), 1e-6);
      // With the Gaussian, the second axis is the standard deviation, so the marker's y is vertex
      // 4's deviation.
      assertEquals(s.call(() -> (float)s.object.getStdDev(4)), s.call(() -> s.overlay.colorbar._currentPt.y()));
      int[] screen = s.screen();
      // (520, 240) lies near the window centre, where the grid around the origin is drawn.
      assertNotEquals(BACKGROUND, pixel(screen, 520, 240), "mesh");
      for (int[] at : new int[][] { {461, 7}, {556, 7}, {675, 7}, {913, 7}, {320, 398} }) {
         assertEquals(BUTTON, pixel(screen, at[0], at[1]), at[0] + "," + at[1]);
      }
      // Update appears only when the bin count differs from the loaded one, and here it has not
      // changed.
      assertEquals(BACKGROUND, pixel(screen, 281, 7), "Update stays hidden");

      // Cancelling the chooser prints the error and changes nothing.
      Object before = s.call(() -> s.pdfDiff);
      PrintStream out = System.out;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      // System.out is swapped so the message can be read, and the finally puts it back even if the
      // load throws, so later tests print normally.
      System.setOut(new PrintStream(printed, true));
      try {
         // A null folder makes the harness's selectFolder pass null to the callback, the same
         // thing a cancelled chooser does.
         s.load(null);
      } finally {
         System.setOut(out);
      }
      assertTrue(printed.toString().contains("ERROR! No folder was selected..."));
      // assertSame, not equals: the very same distance object survives, so nothing was rebuilt.
      assertSame(before, s.call(() -> s.pdfDiff));
   }

   @Test
   void j03Bins() throws Exception {
      // A 10 px drag right on the bin box at (200, 16) raises the bins by 10: 256 becomes 266.
      s.drag(200, 16, 10, 0, PConstants.LEFT);
      assertEquals(266, (int)s.call(() -> s.numBins));
      assertEquals(266, s.binBox.value());
      assertEquals(BUTTON, pixel(s.screen(), 281, 7), "Update shows");
      s.drag(200, 16, -10, 0, PConstants.LEFT);
      assertEquals(256, (int)s.call(() -> s.numBins));
      assertEquals(BACKGROUND, pixel(s.screen(), 281, 7), "Update hides");
      // A drag of 300 would reach 256 - 300 = -44 bins, so this checks the lower clamp.
      s.drag(200, 16, -300, 0, PConstants.LEFT);
      assertEquals(2, (int)s.call(() -> s.numBins), "the box stops at 2");
      // From 2, a drag of 254 returns to 256, the loaded count, so Update hides again.
      s.drag(200, 16, 254, 0, PConstants.LEFT);
      assertEquals(256, (int)s.call(() -> s.numBins));
   }

   @Test
   void j04Update() throws Exception {
      // Switching to Hellinger first lets the check after Update show that Update resets the
      // measure to L1 Norm.
      s.click(884, 16);
      assertEquals("Hellinger", s.call(() -> s.pdfDiff.getTypeName()));
      s.drag(200, 16, 10, 0, PConstants.LEFT);
      // (255, 16) is the Update button, shown now because the bins were moved to 266. Update
      // rebuilds the data and distribution histograms with that count.
      s.click(255, 16);
      assertEquals(266, (int)s.call(() -> s.object.getNumBins()));
      assertEquals(266, (int)s.call(() -> s.distrib.getHistogram(4).length));
      assertEquals("L1 Norm", s.call(() -> s.pdfDiff.getTypeName()));
      assertEquals("L1 Norm", s.call(() -> s.overlay.colorbar._label));
      assertEquals("L1 Norm", text(s.diffLabel));
      assertEquals(BACKGROUND, pixel(s.screen(), 281, 7), "Update hides");
      // Drags back and updates again, so the data returns to 256 bins.
      s.drag(200, 16, -10, 0, PConstants.LEFT);
      s.click(255, 16);
      assertEquals(256, (int)s.call(() -> s.object.getNumBins()));
   }

   @Test
   void j05PdfCdf() throws Exception {
      // (815, 407) is the PDF/CDF switch, and one click turns CDF on in both density panels
      // together.
      s.click(815, 407);
      assertTrue(s.call(() -> s.dataDisplay._cdfOn && s.distDisplay._cdfOn));
      assertEquals(0xFFB20D0D, pixel(s.screen(), 855, 412), "the CDF half is active");
      s.click(815, 407);
      assertFalse(s.call(() -> s.dataDisplay._cdfOn || s.distDisplay._cdfOn));
   }

   @Test
   void j06Distribution() throws Exception {
      // Hellinger is chosen first so that a later check can show a new distribution keeps the
      // measure.
      s.click(884, 16);
      // (264, 408) is the Change button. It opens the distribution dialog and sets noTransform,
      // which blocks camera drags.
      s.click(264, 408);
      assertTrue(s.call(() -> s.noTransform));
      s.drag(150, 250, 30, 20, PConstants.LEFT);
      assertEquals(0, (float)s.call(() -> s.trans.x()), "no drag while the dialog is open");
      // (470, 209) picks Uniform in the dialog, and (474, 270) confirms the choice.
      s.click(470, 209);
      s.click(474, 270);
      assertEquals(DistObject.UNIFORM, (int)s.call(() -> s.distrib.getType()));
      assertEquals("Uniform", text(s.distLabel));
      assertEquals("Hellinger", s.call(() -> s.pdfDiff.getTypeName()), "the measure is kept");
      assertEquals("Interval\n Width", s.call(() -> s.overlay.colorbar._label2));
      // With Uniform, the bar's second marker shows vertex 4's interval width instead of a
      // deviation.
      assertEquals(s.call(() -> s.pdfDiff.getInterval(4)), s.call(() -> s.overlay.colorbar._currentPt.y()), 1e-6);
      assertFalse(s.call(() -> s.noTransform));

      // Cancel closes the dialog and changes nothing.
      s.click(264, 408);
      s.click(470, 237);
      s.click(544, 270);
      assertEquals(DistObject.UNIFORM, (int)s.call(() -> s.distrib.getType()));
      assertFalse(s.call(() -> s.noTransform));
      // (412, 187) lay inside the dialog, so the background there shows it closed.
      assertEquals(BACKGROUND, pixel(s.screen(), 412, 187), "dialog closed");

      s.click(264, 408);
      // (470, 223) picks Gaussian, and (474, 270) confirms, which puts back the state the other
      // tests expect.
      s.click(470, 223);
      s.click(474, 270);
      assertEquals("Gaussian", text(s.distLabel));
      assertEquals("Variance", s.call(() -> s.overlay.colorbar._label2));
   }

   @Test
   void j07Measure() throws Exception {
      // Each click on (884, 16) steps the measure once, from L1 Norm through Hellinger and L2 Norm
      // back to L1 Norm.
      String[] next = { "Hellinger", "L2 Norm", "L1 Norm" };
      for (String name : next) {
         s.click(884, 16);
         assertEquals(name, s.call(() -> s.pdfDiff.getTypeName()));
         assertEquals(name, text(s.diffLabel));
         assertEquals(name, s.call(() -> s.overlay.colorbar._label));
      }
      // Space also steps the measure, here from L1 Norm to Hellinger.
      s.type(' ');
      assertEquals("Hellinger", s.call(() -> s.pdfDiff.getTypeName()));
      assertEquals("Hellinger", s.call(() -> s.overlay.colorbar._label));
      assertEquals("Hellinger", text(s.diffLabel));
      // The bar's value marker is refreshed from the new measure's distance at vertex 4.
      assertEquals(s.call(() -> s.pdfDiff.getDistance(4)), s.call(() -> s.overlay.colorbar._value), 1e-6);
   }

   @Test
   void j08Camera() throws Exception {
      // A left drag of (30, 20) pans by the same amounts.
      s.drag(150, 250, 30, 20, PConstants.LEFT);
      assertEquals(30, (float)s.call(() -> s.trans.x()));
      assertEquals(20, (float)s.call(() -> s.trans.y()));
      // A right drag of (20, 10) turns rot.y by +20 and rot.x by -10.
      s.drag(150, 250, 20, 10, PConstants.RIGHT);
      assertEquals(20, (float)s.call(() -> s.rot.y()));
      assertEquals(-10, (float)s.call(() -> s.rot.x()));
      // A middle drag of 10 px in x moves trans.z by -10.
      s.drag(150, 250, 10, 0, PConstants.CENTER);
      assertEquals(-10, (float)s.call(() -> s.trans.z()));
      // With x held, a left drag turns about x instead of panning: 10 px down takes rot.x from -10
      // to -20.
      s.key(KeyEvent.PRESS, 'x');
      s.drag(150, 250, 0, 10, PConstants.LEFT);
      s.key(KeyEvent.RELEASE, 'x');
      assertEquals(-20, (float)s.call(() -> s.rot.x()));
      // With z held, a left drag zooms: 10 px down takes trans.z from -10 back to 0.
      s.key(KeyEvent.PRESS, 'z');
      s.drag(150, 250, 0, 10, PConstants.LEFT);
      s.key(KeyEvent.RELEASE, 'z');
      assertEquals(0, (float)s.call(() -> s.trans.z()));
      assertEquals(30, (float)s.call(() -> s.trans.x()), "a zoom does not pan");
      s.type('h');
      assertEquals(0, (float)s.call(() -> s.trans.x() + s.rot.y()));
      s.drag(150, 250, 30, 20, PConstants.LEFT);
      // (413, 16) is the Reset Camera button, which clears the pan made just before.
      s.click(413, 16);
      assertEquals(0, (float)s.call(() -> s.trans.x() + s.trans.y()));
      // A drag on the bin box changes the bins, never the camera.
      s.drag(200, 16, 5, 5, PConstants.LEFT);
      assertEquals(0, (float)s.call(() -> s.trans.x() + s.trans.y()));
      // The opposite drag returns the bin box to its starting value.
      s.drag(200, 16, -5, -5, PConstants.LEFT);
   }

   @Test
   void j09Outlines() throws Exception {
      // (515, 16) is the Mesh button, and each click flips drawMesh.
      s.click(515, 16);
      assertFalse(s.call(() -> s.drawMesh));
      s.click(515, 16);
      assertTrue(s.call(() -> s.drawMesh));
   }

   @Test
   void j10SideBySide() throws Exception {
      // (622, 16) is the Overlay button. Turning simultaneous off draws the two meshes side by
      // side.
      s.click(622, 16);
      assertFalse(s.call(() -> s.simultaneous));
      int[] screen = s.screen();
      // Each half has its own centre, 265 on the left and 725 on the right. The samples sit 20 px
      // right of and 10 px above each centre, on the mesh.
      int right = pixel(screen, 725 + 20, 250 - 10), left = pixel(screen, 265 + 20, 250 - 10);
      // In a grey pixel the red and blue channels are equal, and a rainbow colour breaks that.
      assertTrue(right != BACKGROUND && (right >> 16 & 255) == (right & 255), "grey mesh at the right");
      assertTrue((left >> 16 & 255) != (left & 255), "rainbow mesh at the left");
      assertEquals("L1 Norm", s.call(() -> s.sideBy.colorbarLeft._label));
      s.click(622, 16);
      assertTrue(s.call(() -> s.simultaneous));
   }

   @Test
   void j11Pick() throws Exception {
      // The pointer is at vertex 4, the window's centre. A press on it selects it and a drag moves
      // it to the vertex nearest the mouse, which the panels and the bar markers then show.
      s.mouse(MouseEvent.MOVE, 500, 250, 0);
      // Vertex 4 is at the origin, which appears at the window centre (500, 250) under a reset
      // camera.
      s.mouse(MouseEvent.PRESS, 500, 250, PConstants.LEFT);
      // Two frames let the sketch handle the press before its state is read.
      s.frames(2);
      assertTrue(s.call(() -> s.selecting && s.overlay.pointer._selected));
      // Vertex 5 is at (60, 0), which appears at x = 560. Steps of 10 px carry the pointer there,
      // and y 253 is still nearest to vertex 5.
      for (int x = 510; x <= 560; x += 10) {
         s.mouse(MouseEvent.DRAG, x, 253, PConstants.LEFT);
      }
      s.mouse(MouseEvent.RELEASE, 560, 253, PConstants.LEFT);
      s.frames(2);
      assertEquals(5, (int)s.call(() -> s.currentPt.idx()));
      assertEquals(s.call(() -> s.pdfDiff.getDistance(5)), s.call(() -> s.overlay.colorbar._value), 1e-6);
      assertEquals(s.call(() -> (float)s.object.getStdDev(5)), s.call(() -> s.overlay.colorbar._currentPt.y()));
      assertFalse(s.call(() -> s.selecting));

      // A press on a density panel, drawn after the pointer, selects nothing, in both scenes.
      for (int scene = 0; scene < 2; scene++) {
         // (100, 450) lies in a density panel in both the overlay and the side-by-side scene.
         s.mouse(MouseEvent.MOVE, 100, 450, 0);
         s.mouse(MouseEvent.PRESS, 100, 450, PConstants.LEFT);
         s.frames(2);
         assertFalse(s.call(() -> s.selecting));
         s.mouse(MouseEvent.RELEASE, 100, 450, PConstants.LEFT);
         // Switches scene after each pass, so the second pass runs side by side, and the two
         // clicks end back in overlay.
         s.click(622, 16);
      }

      // A press on the mesh away from the pointer pans instead.
      s.drag(445, 195, 10, 40, PConstants.LEFT);
      assertEquals(5, (int)s.call(() -> s.currentPt.idx()));
      assertEquals(10, (float)s.call(() -> s.trans.x()));
      // Panned by (10, 40) and turned over about x, vertex 5 (60, 0) shows at (570, 290).
      s.drag(150, 300, 0, -180, PConstants.RIGHT);
      s.mouse(MouseEvent.MOVE, 570, 290, 0);
      s.mouse(MouseEvent.PRESS, 570, 290, PConstants.LEFT);
      s.frames(2);
      assertTrue(s.call(() -> s.selecting));
      s.mouse(MouseEvent.RELEASE, 570, 290, PConstants.LEFT);
      // 'h' resets the camera before the side-by-side part.
      s.type('h');

      // Side by side: the right pointer, over the right mesh's vertex 5, is picked too.
      s.click(622, 16);
      // The right mesh is centred at 500 + 225. A drag of -120 from vertex 5 at +60 ends over
      // vertex 3 at (-60, 0).
      s.drag(500 + 225 + 60, 250, -120, 0, PConstants.LEFT);
      assertEquals(3, (int)s.call(() -> s.currentPt.idx()));
      assertEquals(s.call(() -> (float)s.pdfDiff.getDistance(3)), s.call(() -> s.sideBy.colorbarLeft._value));
      // The pan stays 0, so the drag moved the pointer, not the camera.
      assertEquals(0, (float)s.call(() -> s.trans.x()));
      s.click(622, 16);
   }
}
