/*
 * Stand-in for controlP5's Toggle (controlP5 is not served by any reachable registry): a press
 * flips it and raises an event. In mode 100 it is a two-state switch: the left half is active
 * when it is on, the right half when it is off.
 */
package controlP5;

import processing.core.PApplet;

public class Toggle extends Controller
{
   int _mode;

   Toggle(ControlP5 cp5, String name, boolean value, float x, float y, int w, int h) {
      super(cp5, name, x, y, w, h);
      _value = value ? 1 : 0;
   }

   public void setMode(int mode) { _mode = mode; }

   void draw(PApplet p) {
      p.noStroke();
      p.fill(_colorBackground);
      p.rect(x(), y(), _w, _h);
      p.fill(_colorActive);
      if (_mode == 100) {
         p.rect(_value == 1 ? x() : x() + _w/2f, y(), _w/2f, _h);
      } else if (_value == 1) {
         p.rect(x() + 2, y() + 2, _w - 4, _h - 4);
      }
      if (_labelVisible) {
         p.fill(_colorLabel);
         p.textAlign(PApplet.LEFT, PApplet.TOP);
         p.text(_caption, x(), y() + _h + 2);
      }
   }

   void press(float mx, float my) {
      _value = 1 - _value;
      _cp5.broadcast(this);
   }
}
