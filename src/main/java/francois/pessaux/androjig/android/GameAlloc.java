/*
 * Makes a new game from a picture file. The picture is decoded, turned a quarter if asked, scaled,
 * then cut along a grid: each inner seam is a random edge from PieceStruct smoothed into a spline,
 * shared by the two pieces it parts, one running it the other way round; the outer borders are
 * straight. Each piece gets its cut image, its own connected set and its place in the layout,
 * and the inner seams are chained in the game's sorted edge lists.
 */
package francois.pessaux.androjig.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.Collections;

public class GameAlloc {

    /** Recursion depth of the seams' splines. */
    private static final int SPLINE_REC_DEPTH = 3;


    /**
     * Makes the game of the picture 'image_file_name' cut in nb_horiz_pieces by nb_vert_pieces
     * pieces, on a play area of window_width by window_height.
     * @return the new game, with its pieces in place, or null if the picture can't be decoded.
     */
    public static GameStruct.Game newGame(
            String image_file_name, int window_width, int window_height,
            int nb_horiz_pieces, int nb_vert_pieces, float scale_factor, boolean rotate) {
        Bitmap picture = BitmapFactory.decodeFile(image_file_name);
        if (picture == null) return null;
        if (rotate) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            picture = Bitmap.createBitmap(
                picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
        }
        picture = Bitmap.createScaledBitmap(
            picture, (int)(picture.getWidth() * scale_factor),
            (int)(picture.getHeight() * scale_factor), true);

        GameStruct.Game game = new GameStruct.Game();
        int pw = picture.getWidth() / nb_horiz_pieces;
        int ph = picture.getHeight() / nb_vert_pieces;
        game.piece_width = pw;
        game.piece_height = ph;
        game.nb_pieces = nb_horiz_pieces * nb_vert_pieces;
        game.pieces = new PieceStruct.Piece[game.nb_pieces];
        game.layout_nb_columns = (window_width + pw - 1) / pw;
        game.layout_nb_lines = (window_height + ph - 1) / ph;

        for (int i = 0; i < game.nb_pieces; i++) {
            PieceStruct.Piece piece = new PieceStruct.Piece();
            piece.piece_debug_id = i;
            piece.free_edges = new PieceStruct.Edge[4];
            piece.center = new Maths2d.Point();
            piece.center.x = (i % nb_horiz_pieces) * pw + pw / 2;
            piece.center.y = (i / nb_horiz_pieces) * ph + ph / 2;
            piece.connected_pieces = new PieceStruct.Connected_set();
            piece.connected_pieces.members = new PieceStruct.Pieces_list();
            piece.connected_pieces.members.piece = piece;
            piece.connected_pieces.refcount = 1;
            game.pieces[i] = piece;
        }

        //--- Edges run once around each piece: north left to right, east top to
        //--- bottom, south right to left, west bottom to top.
        for (int line = 0; line < nb_vert_pieces; line++) {
            for (int col = 0; col < nb_horiz_pieces; col++) {
                PieceStruct.Piece piece = game.pieces[line * nb_horiz_pieces + col];
                if (line > 0) {
                    SplineStruct.Spline seam = smoothSeam(
                        PieceStruct.makeHorizontalEdgeSegments(col * pw, line * ph, pw));
                    makeEdge(game, nb_horiz_pieces, piece, PieceStruct.NORTH, seam,
                             col, line, col + 1, line);
                    makeEdge(game, nb_horiz_pieces,
                             game.pieces[(line - 1) * nb_horiz_pieces + col], PieceStruct.SOUTH,
                             SplineStruct.build_opposite_spline(true, seam),
                             col + 1, line, col, line);
                } else {
                    makeEdge(game, nb_horiz_pieces, piece, PieceStruct.NORTH, null,
                             col, line, col + 1, line);
                }
                if (col > 0) {
                    SplineStruct.Spline seam = smoothSeam(
                        PieceStruct.makeVerticalEdgeSegments(col * pw, line * ph, ph));
                    makeEdge(game, nb_horiz_pieces, piece, PieceStruct.WEST, seam,
                             col, line + 1, col, line);
                    makeEdge(game, nb_horiz_pieces,
                             game.pieces[line * nb_horiz_pieces + col - 1], PieceStruct.EAST,
                             SplineStruct.build_opposite_spline(false, seam),
                             col, line, col, line + 1);
                } else {
                    makeEdge(game, nb_horiz_pieces, piece, PieceStruct.WEST, null,
                             col, line + 1, col, line);
                }
                if (line == nb_vert_pieces - 1) {
                    makeEdge(game, nb_horiz_pieces, piece, PieceStruct.SOUTH, null,
                             col + 1, line + 1, col, line + 1);
                }
                if (col == nb_horiz_pieces - 1) {
                    makeEdge(game, nb_horiz_pieces, piece, PieceStruct.EAST, null,
                             col + 1, line, col + 1, line + 1);
                }
            }
        }

        //--- The piece's image spans the boxes of its four edges.
        for (int i = 0; i < game.nb_pieces; i++) {
            PieceStruct.Piece piece = game.pieces[i];
            piece.delta_center_to_top_left = new Maths2d.Point();
            piece.delta_center_to_bottom_right = new Maths2d.Point();
            int x_min = Integer.MAX_VALUE, y_min = Integer.MAX_VALUE;
            int x_max = Integer.MIN_VALUE, y_max = Integer.MIN_VALUE;
            for (PieceStruct.Edge edge : piece.free_edges) {
                for (int j = 0; j < edge.spline.nb_points; j++) {
                    x_min = Math.min(x_min, edge.spline.vertices[j].x);
                    y_min = Math.min(y_min, edge.spline.vertices[j].y);
                    x_max = Math.max(x_max, edge.spline.vertices[j].x);
                    y_max = Math.max(y_max, edge.spline.vertices[j].y);
                }
            }
            piece.delta_center_to_top_left.x = x_min - piece.center.x;
            piece.delta_center_to_top_left.y = y_min - piece.center.y;
            piece.delta_center_to_bottom_right.x = x_max - piece.center.x;
            piece.delta_center_to_bottom_right.y = y_max - piece.center.y;
            TextureMap.initializePieceTexture(picture, piece, piece.center);
        }

        chainPiecesAndEdges(game);
        return game;
    }


    private static SplineStruct.Spline smoothSeam(Maths2d.Point[] segments) {
        return SplineStruct.buildSpline(
            SPLINE_REC_DEPTH, segments, PieceStruct.NB_UNIT_EDGE_POINTS,
            new Maths2d.Point(), new Maths2d.Point());
    }


    /**
     * Makes the edge 'direction' of 'piece', from the grid corner (col0, line0) to the grid corner
     * (col1, line1), along 'spline'. A null spline makes a straight border edge, which never joins.
     */
    private static void makeEdge(
            GameStruct.Game game, int nb_horiz_pieces, PieceStruct.Piece piece, int direction,
            SplineStruct.Spline spline, int col0, int line0, int col1, int line1) {
        PieceStruct.Edge edge = new PieceStruct.Edge();
        edge.p0 = new Maths2d.Point();
        edge.p0.x = col0 * game.piece_width;
        edge.p0.y = line0 * game.piece_height;
        edge.p1 = new Maths2d.Point();
        edge.p1.x = col1 * game.piece_width;
        edge.p1.y = line1 * game.piece_height;
        //--- A corner has the same id on both sides of a seam.
        edge.p0_anchor_id = line0 * (nb_horiz_pieces + 1) + col0;
        edge.p1_anchor_id = line1 * (nb_horiz_pieces + 1) + col1;
        edge.active = (spline != null);
        if (spline == null) {
            spline = new SplineStruct.Spline();
            spline.nb_points = 2;
            spline.vertices = new Maths2d.Point[] { edge.p0, edge.p1 };
        }
        edge.spline = spline;
        edge.part_of_piece = piece;
        edge.id = piece.piece_debug_id * 4 + direction;
        piece.free_edges[direction] = edge;
    }


    /**
     * Builds the layout of the game's pieces and chains its active edges in the sorted lists,
     * from the pieces' places and the layout's size.
     */
    static void chainPiecesAndEdges(GameStruct.Game game) {
        game.layout = new GameStruct.Layout_cell[game.layout_nb_columns * game.layout_nb_lines];
        for (int i = 0; i < game.layout.length; i++) {
            game.layout[i] = new GameStruct.Layout_cell();
        }
        ArrayList<PieceStruct.Edge> edges = new ArrayList<PieceStruct.Edge>();
        for (int i = 0; i < game.nb_pieces; i++) {
            GameManips.insertPieceInLayout(game, game.pieces[i]);
            for (PieceStruct.Edge edge : game.pieces[i].free_edges) {
                if (edge.active) edges.add(edge);
            }
        }

        PieceStruct.Edge prev = null;
        Collections.sort(edges, (a, b) -> Math.min(a.p0.x, a.p1.x) - Math.min(b.p0.x, b.p1.x));
        for (PieceStruct.Edge edge : edges) {
            edge.x_sorted_prev = prev;
            if (prev == null) game.x_sorted_edges_head = edge; else prev.x_sorted_next = edge;
            prev = edge;
        }
        game.x_sorted_edges_tail = prev;

        prev = null;
        Collections.sort(edges, (a, b) -> Math.min(a.p0.y, a.p1.y) - Math.min(b.p0.y, b.p1.y));
        for (PieceStruct.Edge edge : edges) {
            edge.y_sorted_prev = prev;
            if (prev == null) game.y_sorted_edges_head = edge; else prev.y_sorted_next = edge;
            prev = edge;
        }
        game.y_sorted_edges_tail = prev;
    }
}
