/*
 * Stand-in for controlP5's ControlEvent (controlP5 is not served by any reachable registry): what
 * a control hands to the sketch's controlEvent(ControlEvent).
 */
package controlP5;

public class ControlEvent
{
   final Controller _source;

   ControlEvent(Controller source) {
      _source = source;
   }

   public boolean isGroup() { return _source instanceof ControlGroup; }
   public boolean isController() { return !isGroup(); }
   public Controller controller() { return _source; }
   public ControlGroup group() { return isGroup() ? (ControlGroup)_source : null; }
}
