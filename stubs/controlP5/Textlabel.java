/*
 * Stand-in for controlP5's Textlabel (controlP5 is not served by any reachable registry): a line
 * of text whose top left corner is its position.
 */
package controlP5;

import processing.core.PApplet;

public class Textlabel extends Controller
{
   String _text;

   Textlabel(ControlP5 cp5, String name, String text, float x, float y) {
      super(cp5, name, x, y, 0, 0);
      _text = text;
   }

   public void setValue(String text) { _text = text; }
   public void setColorValue(int c) { _colorValue = c; }

   void draw(PApplet p) {
      p.fill(_colorValue);
      p.text(_text, x(), y());
   }
}
