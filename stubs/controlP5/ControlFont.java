/*
 * Stand-in for controlP5's ControlFont (controlP5 is not served by any reachable registry): the
 * font that captions and values are drawn in.
 */
package controlP5;

import processing.core.PFont;

public class ControlFont
{
   final PFont _font;

   public ControlFont(PFont font) {
      _font = font;
   }
}
