/*
 * Builds piece outlines: buildSpline turns control points into a flattened curve by repeated
 * midpoint subdivision in 16.16 fixed point, then rounds the points back to integers and reports
 * their bounding box. build_opposite_spline derives a second spline from an existing one by
 * reversing the point order and offsetting each point by one unit. Spline is a plain pair of point
 * count and point array that both of them fill.
 */
package francois.pessaux.androjig.android;

import francois.pessaux.androjig.android.Maths2d.Point;

public class SplineStruct {

  /**
   * vertices holds nb_points points, ordered from the first control point to the last.
   */
  public static class Spline {
    int nb_points;
    Point [] vertices;
  }

  
  /**
   * Writes the midpoint into p3; the arithmetic shift rounds toward negative infinity, so the
   * midpoint of 1 and 2 is 1 and of -1 and -2 is -2.
   */
  private static void middle(Point p1, Point p2, Point p3) {
    p3.x = (p1.x + p2.x) >> 1;
    p3.y = (p1.y + p2.y) >> 1;
  }

  
  /**
   * Compute the spline corresponding to the passed vertices.
   * Computation is done in fixed point to improve performances.
   * @param rec_depth The recusion depth.
   * @param vertices The spline's vertices.
   * @param nb_vertices The number of vertices.
   * @param top_left_ptout Reference to a point that will be filled with the spline's top_left corner.
   * @param bottom_right_ptout Reference to a point that will be filled with the spline's bottom_right corner.
   * @return A reference to the spline, or null if the number of vertices is not 3n+1.
   */
  public static Spline buildSpline(
      int rec_depth, Point [] vertices, int nb_vertices,
      Point top_left_ptout, Point bottom_right_ptout) {
    // The six work points are reused for every segment, so each midpoint computation allocates
    // nothing.
    Spline result = null;
    //--- Local allocations to make computations faster.
    Point tmp_ab = new Point(); 
    Point tmp_bc = new Point(); 
    Point tmp_cd = new Point(); 
    Point tmp_abc = new Point(); 
    Point tmp_bcd = new Point(); 
    Point tmp_abcd = new Point();

    // Only 3n+1 control points are accepted, one curve per group of four sharing end points; for
    // any other count null is returned and the two out-points are left unchanged.
    if ((nb_vertices % 3) == 1)
    {
      // Example: 4 control points at depth 2 give (4 - 1) << 2 = 12 intervals, so 13 output
      // points; depth 0 returns the control points themselves.
      int nb_spl_pts = (nb_vertices - 1) << rec_depth;
      int i, nb_to_go, j, doubled_nb_to_go;
      Point [] spline_vertices = new Point[nb_spl_pts + 1];
      int x_min, x_max, y_min, y_max;
      
      //--- Allocate locally the resulting spline.
      for (i = 0; i < nb_spl_pts + 1; i++) {
        spline_vertices[i] = new Point();
      }
      result = new Spline();
      result.nb_points = nb_spl_pts + 1;
      result.vertices = spline_vertices;

      //--- Initialize the final vertices.
      for (i = 0; i < nb_vertices; i++) {
        // Shifting left by 16 puts the coordinates in 16.16 fixed point; a sum of two shifted
        // values must still fit in an int, so coordinates must stay small.
        spline_vertices[i].x = vertices[i].x << 16;
        spline_vertices[i].y = vertices[i].y << 16;
      }
      
      //--- Compute the points.
      
      //--- Recursion depth of "n" will cause the spline to have
      //--- "((nb_vertices - 1) * 2^n) + 1" vertices all along the spline.
      nb_to_go = nb_vertices - 1;  // Number of original points minus 1 in the original.
      //--- While not having fulfilled all antecedents.
      while (nb_to_go < nb_spl_pts) {
        // Each pass doubles the interval count; for 4 control points and depth 2, the first pass
        // goes from 3 to 6 and the second from 6 to 12.
        i = nb_to_go;
        doubled_nb_to_go = nb_to_go << 1;
        j = doubled_nb_to_go;

        //--- Fill results from the end : doubling spaces and hence, move some spaces.
        while (i > 0) {
          // Curves are processed from the last one backward, and writes go to indices 2i-5 to 2i,
          // which are never lower than the points later iterations still have to read.
          Point a = spline_vertices[i];
          Point b = spline_vertices[i - 1];
          Point c = spline_vertices[i - 2];
          Point d = spline_vertices[i - 3];
          
          middle(a, b, tmp_ab);
          middle(b, c, tmp_bc);
          middle(c, d, tmp_cd);
          middle(tmp_ab, tmp_bc, tmp_abc);
          middle(tmp_bc, tmp_cd, tmp_bcd);
          middle(tmp_abc, tmp_bcd, tmp_abcd);

          // The six writes split one curve a-b-c-d into two halves, a, ab, abc, abcd and then
          // abcd, bcd, cd, d; d is not rewritten because it already sits at index j-6, which is
          // where it belongs.
          spline_vertices[j].x = a.x;
          spline_vertices[j].y = a.y;
          spline_vertices[j - 1].x = tmp_ab.x;
          spline_vertices[j - 1].y = tmp_ab.y;
          spline_vertices[j - 2].x = tmp_abc.x;
          spline_vertices[j - 2].y = tmp_abc.y;
          spline_vertices[j - 3].x = tmp_abcd.x;
          spline_vertices[j - 3].y = tmp_abcd.y;
          spline_vertices[j - 4].x = tmp_bcd.x;
          spline_vertices[j - 4].y = tmp_bcd.y;
          spline_vertices[j - 5].x = tmp_cd.x;
          spline_vertices[j - 5].y = tmp_cd.y;
          i -= 3;
          j -= 6;
        }
        
        // With 3 intervals, the loop runs only for i = 3, writing indices 6 down to 1 while index
        // 0 stays as it is.
        nb_to_go = doubled_nb_to_go;
      }
      
      //--- Shift down back to integer and correct the spline so that it isn't
      //--- all down the maths curves ! Bounding box computation is done in the
      //--- same pass.
      x_min = x_max = vertices[0].x;
      y_min = y_max = vertices[0].y;
      for (i = 0; i < nb_spl_pts + 1; i++) {
        //--- Use constant value for the half epsilon adjustment to enforce
        //--- conversion to be done one time only at compile-time rather than be perform
        //--- each time.
        int x = (spline_vertices[i].x + (1 << (15))) >> 16;
        int y = (spline_vertices[i].y + (1 << (15))) >> 16;
        spline_vertices[i].x = x;
        spline_vertices[i].y = y;
        
        x_min = Math.min(x_min, x);
        y_min = Math.min(y_min, y);
        x_max = Math.max(x_max, x);
        y_max = Math.max(y_max, y);
      }

      // The box starts from the first control point, which is also spline point 0, so it always
      // covers every rounded spline point.
      top_left_ptout.x = x_min;
      top_left_ptout.y = y_min;
      bottom_right_ptout.x = x_max;
      bottom_right_ptout.y = y_max;
    }
    
    return result;
  }

  
  /**
   * Build a spline that is "+-1" from another.
   * @param shift_up Indicates if we have to shift up or shift left.
   * @param spline The spline from which we have to shift.
   * @return The shifted spline.
   */
  public static Spline build_opposite_spline(boolean shift_up, Spline spline) {
    // The result has the same number of points in reverse order, so it traverses the same curve
    // from end to start; the original spline is not modified.
    int nb_points = spline.nb_points;
    Point [] points = spline.vertices;
    Point [] new_points = new Point[nb_points];
    Spline new_spline = new Spline();
    new_spline.nb_points = nb_points;
    new_spline.vertices = new_points;
    int x_shift, y_shift;
    
    // Example: points (0,0) then (5,2) with shift_up become (5,1) then (0,-1); without shift_up
    // they become (4,2) then (-1,0).
    if (shift_up) {
      x_shift = 0; y_shift = -1;
    } else {
      x_shift = -1; y_shift = 0;
    }

    for (int i = 0; i < nb_points; i++) {
      new_points[i] = new Point();
      new_points[i].x = points[nb_points - 1 - i].x + x_shift;
      new_points[i].y = points[nb_points - 1 - i].y + y_shift;
    }
    
    return new_spline;
  }

}
