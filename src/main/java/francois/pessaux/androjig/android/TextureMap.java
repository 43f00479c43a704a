/*
 * Cuts a piece image out of the source picture: initializePieceTexture turns the four edge splines
 * of a piece into line segments expressed relative to the piece's top-left corner. It copies the
 * piece's bounding box from the source bitmap and clears the alpha of every pixel. addMaskToBitmap
 * then fills the polygon those segments enclose with scan lines, setting alpha back to opaque only
 * inside it. The resulting ARGB_8888 bitmap is stored on the piece, so pixels outside the outline
 * stay transparent when it is drawn.
 */
package francois.pessaux.androjig.android;

import android.graphics.Bitmap;

import java.util.Arrays;

import francois.pessaux.androjig.android.Maths2d.Point;
import francois.pessaux.androjig.android.PieceStruct.Edge;
import francois.pessaux.androjig.android.PieceStruct.Piece;

public class TextureMap {

  /**
   * One polygon edge from p0 to p1; addMaskToBitmap reorders the ends in place so that p0 is the
   * upper end.
   */
  public static class Segment {
    Point p0;
    Point p1;
  }

  
  //--- Scan-line filling of the polygon made of the segments: makes the covered
  //--- pixels non transparent.
  private static boolean addMaskToBitmap(
    int [] pixels, int dest_width, int dest_height, Segment [] segments, int nbseg) {
    int i, j, k, cpt, lh, rh, aux, indmax, x_max, y_max, x_min, y_min;
    int [] indir = new int[nbseg];
    float [] invp = new float[nbseg];
    float [] intersec = new float[nbseg];

    //--- Initialization of the direct order
    for (i = 0; i < nbseg; i++) {
      indir[i] = i;
    }

    for (i = 0; i < nbseg; i++) {
      // After this loop every segment has p0.y <= p1.y, which later steps rely on: each segment
      // starts at p0.y and ends at p1.y.
      if (segments[i].p0.y > segments[i].p1.y) {
        x_max = segments[i].p0.x;
        y_max = segments[i].p0.y;
        x_min = segments[i].p1.x;
        y_min = segments[i].p1.y;
        segments[i].p0.x = x_min;
        segments[i].p0.y = y_min;
        segments[i].p1.x = x_max;
        segments[i].p1.y = y_max;
      }
    }

    //--- Horizontal segment deletion
    i = 0;
    // A horizontal segment adds nothing to a scan-line fill and would give a zero dy below, so it
    // is removed from indir and nbseg shrinks; i is not advanced, so the entry moved into slot i
    // is also checked.
    while (i <= nbseg - 1) {
      if (segments[indir[i]].p0.y == segments[indir[i]].p1.y) {
        for (j = i + 1; j < nbseg; j++) {
          indir[j - 1] = indir[j];
        }
        nbseg--;
      } else {
        i++;
      }
    }

    //--- Classification of the nbseg segments. We adopt a well known method in the field
    //--- of computer science, "the selecting sorting".
    for (k = nbseg - 1; k >= 1; k--) {
      indmax = 0;
      for (j = 1; j <= k; j++) {
        if (segments[indir[indmax]].p0.y < segments[indir[j]].p0.y) {
          indmax = j;
        }
        // Only the order of entries in indir changes in this loop.
        aux = indir[indmax];
        indir[indmax] = indir[k];
        indir[k] = aux;
      }
    }

    // Inverse slope dx/dy, never a division by zero since horizontal segments are gone; for (0,0)
    // to (4,2) it is 2.0, so x moves 2 pixels for each scan line.
    for (i = 0; i < nbseg; i++) {
      invp[indir[i]] = (float)(segments[indir[i]].p1.x - segments[indir[i]].p0.x) /
        (segments[indir[i]].p1.y - segments[indir[i]].p0.y);
    }

    i = 0;
    //--- We begin with the smaller y-coordinate of our polygon
    int yh = segments[indir[i]].p0.y;
    // Active segments are those at indir positions lh+1 to rh-1; rh takes in segments that have
    // started, lh retires those that have ended, and filling stops once every segment is retired.
    lh = -1; rh = 0;

    //--- For all the scan-lines
    while (lh < nbseg - 1) {
      //--- We determine the segments intersecting the scan-line, segments with an
      //--- adress comprised between lh and rh.
      while ((rh <= nbseg - 1) && (segments[indir[rh]].p0.y <= yh)) {
        rh++;
      }

      //--- Deletion of the segments lh <= j <= rh so that segments[indir[j]].p1.y
      //--- <= yh, by incrememting lh and by altering indir.
      for (j = lh + 1; j <= rh - 1; j++) {
        // A segment is retired when its lower end is at or above the current line, so a shared
        // vertex between two segments is counted only once.
        if (segments[indir[j]].p1.y <= yh) {
          lh++;
          aux = indir[lh];
          indir[lh] = indir[j];
          indir[j] = aux;
        }
      }

      //--- Calculation of the segments intersections with the scan-line, and of the
      //--- pixels to draw.
      cpt = 0;
      for (j = lh + 1; j <= rh - 1; j++) {
        //--- cpt indicates the current number of intersections.
        intersec[cpt] =
            segments[indir[j]].p0.x +
                        (yh - segments[indir[j]].p0.y) * invp[indir[j]];
        cpt++;
      }

      //--- If there is at least one intersections, then sort and
      //--- draw.
      if (cpt > 0) {
        //--- Sorting of intersections
        Arrays.sort(intersec, 0, cpt);

        //--- Draw on the scan-line
        for (i = 0; i <= cpt - 1; i += 2) {
          // After sorting, intersections are taken in pairs, left then right, and every pixel from
          // the first truncated x to the second, both included, is filled.
          int pixel_index = yh * dest_width + (int)intersec[i];
          int stop =  (int)intersec[i + 1];
          int x = (int)intersec[i];

          for (; x <= stop; x++) {
            //--- Make the pixel non transparent.
            if ((yh >= 0) && (yh < dest_height) &&
                (x >= 0) && (x < dest_width)) {
              // Only the alpha byte is set, so the RGB copied from the source image shows through
              // inside the outline.
              pixels[pixel_index] |= 0xff000000;
            }
            pixel_index++;
          }
        }
      }
      yh++;
    }
    
    indir = null;
    intersec = null;
    invp = null;
    // The result is always true.
    return true;
  }

  /**
   * Compute and store in the Piece a new image in order to
   * draw the piece with a transparent background around its shape.
   * The piece is drawn in an image the size of its bounding box.
   * 'original_image' is the picture the piece is cut from.
   * 'piece_initial_center' is the point in 'original_image' where
   * the piece was cut.
   * @return
   *   Always 'true'.
   */
  public static boolean initializePieceTexture(
      Bitmap original_image, Piece piece, Point piece_initial_center) {
    // Each spline with n points gives n - 1 segments, so the four edges together form a closed
    // polygon.
    int nb_edges = 0;
    int i;
    //--- Enumerate the edges then build the mask in memory as a 2D bitmap.
    //--- From this bitmap, we can cut the original image to draw the piece in its final
    //--- form.
    for (i = 0; i < 4; i++) {
      nb_edges += (piece.free_edges[i].spline.nb_points - 1);
    }

    Segment [] segments = new Segment[nb_edges];
    for (i = 0; i < nb_edges; i++) {
      segments[i] = new Segment();
      segments[i].p0 = new Point();
      segments[i].p1 = new Point();
    }
    
    //--- This coordinates are expressed relative to the piece's coordinates system
    //--- of which the origin is the piece's top-left corner.
    int x_shift = (piece_initial_center.x + piece.delta_center_to_top_left.x);
    int y_shift = (piece_initial_center.y + piece.delta_center_to_top_left.y);
    int count = 0;
    for (i = 0; i < 4; i++) {
      Edge edge = piece.free_edges[i];
      for (int j = 0; j < edge.spline.nb_points - 1; j++) {
        segments[count].p0.x = edge.spline.vertices[j].x - x_shift;
        segments[count].p0.y = edge.spline.vertices[j].y - y_shift;
        segments[count].p1.x = edge.spline.vertices[j + 1].x - x_shift;
        segments[count].p1.y = edge.spline.vertices[j + 1].y - y_shift;
        count++;
      }
    }

    // With bottom-right offset (30,25) in the same example, the piece bitmap is 60 by 50 pixels;
    // the whole box must lie inside original_image for getPixels to succeed.
    int width = piece.delta_center_to_bottom_right.x - piece.delta_center_to_top_left.x;
    int height = piece.delta_center_to_bottom_right.y - piece.delta_center_to_top_left.y;
    int x_shifted_start_in_background = (piece_initial_center.x + piece.delta_center_to_top_left.x);
    int y_shifted_start_in_background = (piece_initial_center.y + piece.delta_center_to_top_left.y);
    int [] pixels = new int[width * height];

    //--- Get the part of the original image in which we cut the piece.
    //--- Allocate the new image and fill it.
    original_image.getPixels(
        pixels, 0, width, x_shifted_start_in_background, y_shifted_start_in_background, width, height);
    //--- First, everything is made transparent, RGB components are kept.
    for (i = 0; i < width * height; i++) {
      // Clearing the alpha keeps the colours, so the mask step only has to make inside pixels
      // opaque again.
      pixels[i] &= 0x00ffffff;
    }
    
    //--- Add the mask.
    addMaskToBitmap(pixels, width, height, segments, nb_edges);

    //--- Build the bitmap from the computed pixels.
    Bitmap piece_image =
      Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    
    // The new bitmap replaces any earlier piece_image; the return value is always true.
    piece_image.setPixels(pixels, 0, width, 0, 0, width, height);
    pixels = null; //--- May be enforces garbage collection.

    piece.piece_image = piece_image;

    return true;
  }

}
