/*
 * Holds the data of a jigsaw: pieces with their bitmap, center and seam edges, linked lists of
 * pieces and edges, and sets of pieces stuck together. It also builds the points of new seams.
 * initConstants fills two ten-point unit templates. makeHorizontalEdgeSegments or
 * makeVerticalEdgeSegments then scales one to the edge length, shifts it to a start point, flips
 * its bump to a random side and jitters its two knees. initConstants must run before either
 * builder.
 */
package francois.pessaux.androjig.android;

import android.graphics.Bitmap;

public class PieceStruct {
    // An edge of a piece, drawn as a spline between two anchor points.
    public static class Edge {
        SplineStruct.Spline spline;
        // Anchor points of the edge.
        Maths2d.Point p0;
        Maths2d.Point p1;
        // Ids of the anchors.
        int p0_anchor_id;
        int p1_anchor_id;
        boolean active;
        Piece part_of_piece;
        int id;
        // These ones are used to chain edges sorted by their coordinates.
        Edge x_sorted_prev;
        Edge x_sorted_next;
        Edge y_sorted_prev;
        Edge y_sorted_next;
    }

    // Linked list of edges.
    public static class Edges_list {
        Edge edge;
        Edges_list next;
    }

    // Set of pieces stuck together, shared by its members.
    public static class Connected_set {
        Pieces_list members;
        int refcount;
    }
    
    // A piece: its image, its position and its free edges.
    // Note: seams are referred to as "free_edges".
    public static class Piece {
        Bitmap piece_image;
        Maths2d.Point center;
        // Offsets from the center to the corners of the piece's image.
        Maths2d.Point delta_center_to_top_left;
        Maths2d.Point delta_center_to_bottom_right;
        Edge[] free_edges;
        Connected_set connected_pieces;
        int piece_debug_id;
    }

    // Linked list of pieces.
    public static class Pieces_list {
        Piece piece;
        Pieces_list next;
    }

    // Edge directions.
    public static final int NORTH = 0;
    public static final int EAST = 1;
    public static final int SOUTH = 2;
    public static final int WEST = 3;
    /**
     * Length of both unit templates and of every array the builders return; the builders jitter
     * indices 4 and 5.
     */
    public static final int NB_UNIT_EDGE_POINTS = 10;
    
    /**
     * Both templates are null until initConstants runs, so calling a builder first throws
     * NullPointerException when the loop reads them.
     */
    private static Maths2d.Fpoint[] unit_horizontal_edge = null;
    private static Maths2d.Fpoint[] unit_vertical_edge = null;

    /**
     * Each call replaces the templates with fresh arrays of the same values. The vertical template
     * is the horizontal one with x and y swapped and in reverse order, so vertical[i] mirrors
     * horizontal[9 - i] and runs from y = 1 down to y = 0.
     */
    public static void initConstants() {
        unit_horizontal_edge = new Maths2d.Fpoint[NB_UNIT_EDGE_POINTS];
        unit_horizontal_edge[0] = new Maths2d.Fpoint(0.0f, 0.0f);
        unit_horizontal_edge[1] = new Maths2d.Fpoint(0.028409f, 0.0f);
        unit_horizontal_edge[2] = new Maths2d.Fpoint(0.5f, 0.0f);
        // Outgoing spline from center to the bottom right knee.
        unit_horizontal_edge[3] = new Maths2d.Fpoint(0.318182f,
                                          -0.136364f);
        unit_horizontal_edge[4] = new Maths2d.Fpoint(0.272727f,
                                          -0.390909f);
        unit_horizontal_edge[5] = new Maths2d.Fpoint(0.727273f,
                                          -0.390909f);
        unit_horizontal_edge[6] = new Maths2d.Fpoint(0.681818f,
                                          -0.136364f);
        // Incoming spline from center to the bottom right knee.
        unit_horizontal_edge[7] = new Maths2d.Fpoint(0.5f, 0.0f);
        unit_horizontal_edge[8] = new Maths2d.Fpoint(0.971591f, 0.0f);
        unit_horizontal_edge[9] = new Maths2d.Fpoint(1.0f, 0.0f);

        unit_vertical_edge = new Maths2d.Fpoint[NB_UNIT_EDGE_POINTS];
        unit_vertical_edge[0] = new Maths2d.Fpoint(0.0f, 1.0f);
        unit_vertical_edge[1] = new Maths2d.Fpoint(0.0f, 0.971591f);
        unit_vertical_edge[2] = new Maths2d.Fpoint(0.0f, 0.5f);
        // Outgoing spline from center to the bottom right knee.
        unit_vertical_edge[3] = new Maths2d.Fpoint(-0.136364f,
                                       0.681818f);
        unit_vertical_edge[4] = new Maths2d.Fpoint(-0.390909f,
                                       0.727273f);
        unit_vertical_edge[5] = new Maths2d.Fpoint(-0.390909f,
                                       0.272727f);
        unit_vertical_edge[6] = new Maths2d.Fpoint(-0.136364f,
                                       0.318182f);
        // Incoming spline from center to the bottom right knee.
        unit_vertical_edge[7] = new Maths2d.Fpoint(0.0f, 0.5f);
        unit_vertical_edge[8] = new Maths2d.Fpoint(0.0f, 0.028409f);
        unit_vertical_edge[9] = new Maths2d.Fpoint(0.0f, 0.0f);
    }
    

    /**
     * Scales each template point by width, truncates it to int and shifts it by the start point.
     * Example with start (10, 20) and width 100: point 2 becomes (60, 20) and point 9 becomes
     * (110, 20). Template y values are also scaled by width, so the bump grows with the edge
     * length.
     */
    public static Maths2d.Point[] makeHorizontalEdgeSegments(
            int start_x, int start_y, int width) {
        int i;
        float fx, fy, px;
        Maths2d.Point[] result_array;
        float fwidth = width;
        // One coin toss per edge: -1 mirrors every y offset, so the whole bump points the same
        // way, while points whose template y is 0 stay on start_y.
        int y_flip = (AndroJigApp.randomGenerator.nextInt(2) == 0 ? 1 : -1);

        result_array = new Maths2d.Point[NB_UNIT_EDGE_POINTS];
        for (i = 0; i < NB_UNIT_EDGE_POINTS; i++) {
            fx = unit_horizontal_edge[i].fx; fy = unit_horizontal_edge[i].fy;
            result_array[i] = new Maths2d.Point();
            // Knees 4 and 5 each get their own x shift. nextInt(400) yields 0 to 399, so px runs
            // from -0.199 to 0.2 of the width; with width 100 a knee moves up to about 20 pixels
            // either way.
            if (i == 4 || i == 5) {
                // Knees positions are variable.
                px = (float)((200 - AndroJigApp.randomGenerator.nextInt(400)) / 1000.0);
                result_array[i].x = (int)((fx + px) * fwidth) + start_x;
                result_array[i].y = (int)(fy * fwidth) * y_flip + start_y;
            } else {
                result_array[i].x = (int)(fx * fwidth) + start_x;
                result_array[i].y = (int)(fy * fwidth) * y_flip + start_y;
            }
        }
        return result_array;
    }
    
    
    /**
     * The seam runs from (start_x, start_y + height) to (start_x, start_y). With start (0, 0) and
     * height 100, point 0 is (0, 100) and point 9 is (0, 0). x_flip picks the bump's side, and
     * knees get a y shift of -0.199 to 0.2 times height.
     */
    public static Maths2d.Point[] makeVerticalEdgeSegments(
            int start_x, int start_y, int height) {
        int i;
        float fx, fy, py;
        Maths2d.Point[] result_array;
        float fheight = height;
        int x_flip = (AndroJigApp.randomGenerator.nextInt(2) == 0 ? 1 : -1);

        result_array = new Maths2d.Point[NB_UNIT_EDGE_POINTS];
        for (i = 0; i < NB_UNIT_EDGE_POINTS; i++) {
            fx = unit_vertical_edge[i].fx; fy = unit_vertical_edge[i].fy;
            result_array[i] = new Maths2d.Point();
            if (i == 4 || i == 5) {
                // Knees positions are variable.
                py = (float)((200 - AndroJigApp.randomGenerator.nextInt(400)) / 1000.0);
                result_array[i].x =
                    (int)(fx * fheight) * x_flip + start_x;
                result_array[i].y = (int)((fy + py) * fheight) + start_y;
            } else {
                result_array[i].x =
                    (int)(fx * fheight) * x_flip + start_x;
                result_array[i].y = (int)(fy * fheight) + start_y;
            }
        }
        return result_array;
    }


    /**
     * Cuts every next link and leaves the Piece objects untouched; the caller's reference still
     * points at the first cell.
     */
    public static void freePiecesList(Pieces_list lst) {
        Pieces_list tmp;

        while (lst != null) {
            tmp = lst.next;
            lst.next = null;
            lst = tmp;
        }
    }
    

    /**
     * New cells keep the same order but share the original Piece objects, so a change to a piece
     * shows through both lists; an empty list gives null.
     */
    public static Pieces_list copyPiecesList(Pieces_list lst) {
        Pieces_list copy_head = null;
        Pieces_list tmp;
        Pieces_list prev = null;

        while (lst != null) {
            tmp = new Pieces_list();
            tmp.piece = lst.piece;
            tmp.next = null;
            if (copy_head == null) copy_head = tmp;
            if (prev != null) prev.next = tmp;
            prev = tmp;
            lst = lst.next;
        }
        return copy_head;
    }


    /**
     * Same unlinking as freePiecesList, for edge cells; the Edge objects keep their own sorted
     * links.
     */
    public static void freeEdgesList(Edges_list lst) {
        Edges_list tmp;

        while (lst != null) {
            tmp = lst.next;
            lst.next = null;
            lst = tmp;
        }
    }


    public static int piecesListLength(Pieces_list lst) {
        int len;
        len = 0;
        while (lst != null) {
            len++;
            lst = lst.next;
        }
        return len;
    }    
}
