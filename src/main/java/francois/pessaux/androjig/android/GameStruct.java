/*
 * Holds the data of a game: its pieces and their size, the layout grid over the play area whose
 * cells list the pieces lying on them, the active edges chained sorted by x and by y, and whether
 * the jigsaw has been completed.
 */
package francois.pessaux.androjig.android;

public class GameStruct {
    // A cell of the layout grid: the pieces whose bounding box overlaps it.
    public static class Layout_cell {
        PieceStruct.Pieces_list hosted_pieces;
    }

    // A game being played.
    public static class Game {
        int nb_pieces;
        PieceStruct.Piece[] pieces;
        // Size of a piece in the picture, also the size of a layout cell.
        int piece_width;
        int piece_height;
        // Cells of the play area, line after line.
        Layout_cell[] layout;
        int layout_nb_columns;
        int layout_nb_lines;
        // Active edges, sorted by the smaller x (resp. y) of their anchor points.
        PieceStruct.Edge x_sorted_edges_head;
        PieceStruct.Edge x_sorted_edges_tail;
        PieceStruct.Edge y_sorted_edges_head;
        PieceStruct.Edge y_sorted_edges_tail;
        boolean game_won;
    }
}
