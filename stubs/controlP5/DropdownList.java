/*
 * Stand-in for controlP5's DropdownList (controlP5 is not served by any reachable registry).
 * ProbVis only declares a field of this type, so it has nothing of its own.
 */
package controlP5;

public class DropdownList
{
}
