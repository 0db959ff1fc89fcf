/*
 * Stand-in for controlP5's ControlGroup (controlP5 is not served by any reachable registry):
 * a filled rectangle that other controls can be moved into, with a title bar unless hidden.
 */
package controlP5;

import processing.core.PApplet;

public class ControlGroup extends Controller
{
   int _backgroundColor;
   boolean _barVisible = true;

   ControlGroup(ControlP5 cp5, String name, float x, float y, int w) {
      super(cp5, name, x, y, w, 0);
   }

   public void setBackgroundHeight(int h) { _h = h; }
   public void setBackgroundColor(int c) { _backgroundColor = c; }
   public void hideBar() { _barVisible = false; }

   void draw(PApplet p) {
      p.noStroke();
      if (_barVisible) {
         p.fill(_colorBackground);
         p.rect(x(), y() - 11, _w, 10);
         p.fill(_colorLabel);
         p.text(_caption, x() + 2, y() - 11);
      }
      p.fill(_backgroundColor);
      p.rect(x(), y(), _w, _h);
   }
}
