// Stands in for the CAD application's solution (the drawing that holds the entities); nothing here reads it.
package net.dirtt.icelib.main;

public class Solution {
}
