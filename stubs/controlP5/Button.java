/*
 * Stand-in for controlP5's Button (controlP5 is not served by any reachable registry): a press
 * on it raises an event.
 */
package controlP5;

import processing.core.PApplet;

public class Button extends Controller
{
   Button(ControlP5 cp5, String name, float value, float x, float y, int w, int h) {
      super(cp5, name, x, y, w, h);
      _value = value;
   }

   void draw(PApplet p) {
      p.noStroke();
      p.fill(fillColor(p));
      p.rect(x(), y(), _w, _h);
      p.fill(_colorLabel);
      p.textAlign(PApplet.LEFT, PApplet.CENTER);
      p.text(_caption, x() + 4 + _captionLabel._marginLeft, y() + _h/2f);
   }

   void press(float mx, float my) {
      _cp5.broadcast(this);
   }
}
