/*
 * Stand-in for the picking library's Picker, which no reachable registry serves. It is written
 * from ProbVis's calls alone: start(id) tags what the sketch draws next, until stop(); get(x, y)
 * answers which tagged drawing covers a screen pixel.
 *
 * After start(id), Processing's recorder hook mirrors the sketch's drawing calls into a log, until
 * the next start, a stop or the end of the sketch's draw(). Then the log is drawn again into an
 * offscreen buffer of the sketch's size, through the same transforms, each tagged part in a colour
 * that encodes its id, and the buffer's pixels are kept for get().
 */
package picking;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PGraphics;
import processing.core.PMatrix3D;

public class Picker
{
   final PApplet _parent;
   final Log _log = new Log();
   PGraphics _buffer;
   int[] _ids;        // Buffer pixels of the last finished frame; null when nothing was tagged
   int _tag;          // Colour of the part being drawn again

   public Picker(PApplet parent) {
      _parent = parent;
      parent.registerMethod("draw", this);
   }

   public void start(int id) {
      PGraphics g = _parent.g;
      PMatrix3D matrix = g.getMatrix((PMatrix3D) null);
      boolean fill = g.fill, stroke = g.stroke;
      float weight = g.strokeWeight;
      // Black is the background, so id 0 is drawn as 1.
      int tag = 0xFF000000 | (id + 1);
      _log._calls.add(b -> {
         _tag = tag;
         b.setMatrix(matrix);
         if (fill) b.fill(tag); else b.noFill();
         if (stroke) b.stroke(tag); else b.noStroke();
         b.strokeWeight(weight);
      });
      _parent.recorder = _log;
   }

   public void stop() {
      _parent.recorder = null;
   }

   public int get(int x, int y) {
      if (_ids == null || x < 0 || y < 0 || x >= _buffer.width || y >= _buffer.height) {
         return -1;
      }
      int d = _buffer.pixelDensity;
      return (_ids[y*d*_buffer.pixelWidth + x*d] & 0xFFFFFF) - 1;
   }

   /**
    * Called by the sketch after its draw(): draws the tagged parts again and keeps the pixels.
    */
   public void draw() {
      if (_log._calls.isEmpty()) {
         _ids = null;
         return;
      }
      _parent.recorder = null;
      if (_buffer == null) {
         _buffer = _parent.createGraphics(_parent.width, _parent.height, PConstants.P3D);
         _buffer.noSmooth();
      }
      _buffer.beginDraw();
      _buffer.background(0);
      _buffer.noLights();
      // Colours are written as they are, so edges and text keep the exact id.
      _buffer.blendMode(PConstants.REPLACE);
      for (Consumer<PGraphics> call : _log._calls) {
         call.accept(_buffer);
      }
      _log._calls.clear();
      _buffer.endDraw();
      _buffer.loadPixels();
      _ids = _buffer.pixels.clone();
   }

   /**
    * The recorder: keeps each mirrored call to make it again on the buffer, every colour replaced
    * by the tag.
    */
   class Log extends PGraphics
   {
      final List<Consumer<PGraphics>> _calls = new ArrayList<>();

      @Override public void pushMatrix() { _calls.add(b -> b.pushMatrix()); }
      @Override public void popMatrix() { _calls.add(b -> b.popMatrix()); }
      @Override public void translate(float x, float y) { _calls.add(b -> b.translate(x, y)); }
      @Override public void translate(float x, float y, float z) { _calls.add(b -> b.translate(x, y, z)); }
      @Override public void rotateX(float a) { _calls.add(b -> b.rotateX(a)); }
      @Override public void rotateY(float a) { _calls.add(b -> b.rotateY(a)); }
      @Override protected void fillFromCalc() { _calls.add(b -> b.fill(_tag)); }
      @Override protected void strokeFromCalc() { _calls.add(b -> b.stroke(_tag)); }
      @Override public void noFill() { _calls.add(b -> b.noFill()); }
      @Override public void noStroke() { _calls.add(b -> b.noStroke()); }
      @Override public void strokeWeight(float w) { _calls.add(b -> b.strokeWeight(w)); }
      @Override public void ellipse(float x, float y, float w, float h) { _calls.add(b -> b.ellipse(x, y, w, h)); }
      @Override public void rect(float x, float y, float w, float h) { _calls.add(b -> b.rect(x, y, w, h)); }
      @Override public void line(float x1, float y1, float x2, float y2) { _calls.add(b -> b.line(x1, y1, x2, y2)); }
      @Override public void point(float x, float y) { _calls.add(b -> b.point(x, y)); }
      @Override public void beginShape(int kind) { _calls.add(b -> b.beginShape(kind)); }
      @Override public void vertex(float x, float y) { _calls.add(b -> b.vertex(x, y)); }
      @Override public void endShape(int mode) { _calls.add(b -> b.endShape(mode)); }
      @Override public void text(String s, float x, float y) { _calls.add(b -> b.text(s, x, y)); }
      @Override public void hint(int which) { _calls.add(b -> b.hint(which)); }
   }
}
