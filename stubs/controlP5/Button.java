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
      drawBox(p, _caption, _colorLabel, 4 + _captionLabel._marginLeft);
   }

   void press(float mx, float my) {
      _cp5.broadcast(this);
   }
}
