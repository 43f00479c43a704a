/*
 * Keeps a puzzle board in step as pieces move and join, using three structures stored on the Game:
 * a grid of cells, each listing the pieces whose bounding box overlaps it, used to find the piece
 * under a point, and two doubly linked lists of free edges sorted by smallest x and by smallest y,
 * used to find edges lying near one another. Within these methods pieces move through movePieceTo,
 * which shifts every piece of the moved piece's connected component: each piece leaves the grid
 * before its center changes, its active edges are re-sorted, and it is then inserted again.
 * checkCoalescence then searches the sorted lists for matching edges, snaps the component onto the
 * match and merges the two components, taking both edges out of the lists. shuffleAllPieces and
 * arrangePiecesOnBorders lay pieces out through movePieceTo, and isGameJustWon reports the first
 * time all pieces form one component.
 */
package francois.pessaux.androjig.android;

public class GameManips {

    /**
     * Largest gap, in the units of piece coordinates, at which two edge extents or two edge end
     * points still count as matching; with 12, end points at x 100 and 112 match, while 100 and
     * 113 do not. It is used both to pick candidate edges and to accept a snap.
     */
    private static final int COALESCENCE_TOLERANCE = 12;


    /* Sign test of the cross product of the vectors (seg_start - seg_end) and
     * (pt - seg_end), written out directly without building the vectors.
     * The point is considered on the right of the segment when the product
     * is null or on the "right" side.
     */
    private static boolean
        isPointOnRightOfSegment (Maths2d.Point pt, Maths2d.Point seg_start, Maths2d.Point seg_end)
    {
        // Example with segment (0,0) to (10,0) and point (5,5): the left side is (0-10)*(5-0) =
        // -50 and the right side is 0, so -50 <= 0 and the point counts as on the right; the point
        // (5,-5) gives 50 <= 0, which is false. A point on the line gives equality and so counts
        // as on the right.
        return ((seg_start.x - seg_end.x) * (pt.y - seg_end.y) <=
                (seg_start.y - seg_end.y) * (pt.x - seg_end.x));
    }


    /**
     * Tests whether pt lies in the piece's axis-aligned bounding box, built from the center plus
     * the two corner deltas, by walking the corners top-left, top-right, bottom-right, bottom-left
     * and requiring pt to be on the right of each side; points on the border count as inside
     * because the side test accepts equality.
     */
    private static boolean isPointInPieceBoundingBox (Maths2d.Point pt, PieceStruct.Piece piece) {
        boolean retcode = false;

        int top_left_x = piece.center.x + piece.delta_center_to_top_left.x;
        int top_left_y = piece.center.y + piece.delta_center_to_top_left.y;
        int bottom_right_x = piece.center.x + piece.delta_center_to_bottom_right.x;
        int bottom_right_y = piece.center.y + piece.delta_center_to_bottom_right.y;
        // Two scratch points are reused: each step moves one of them to the next corner, so every
        // side shares an end point with the previous side.
        Maths2d.Point seg_pt1 = new Maths2d.Point ();
        Maths2d.Point seg_pt2 = new Maths2d.Point ();
        // The "do ... while (false)" block lets each failed side test break out,
        // leaving retcode to its default false value.
        do {
            seg_pt1.x = top_left_x; seg_pt1.y = top_left_y;
            seg_pt2.x = bottom_right_x; seg_pt2.y = top_left_y;
            if (isPointOnRightOfSegment (pt, seg_pt1, seg_pt2) == false) break;
            seg_pt1.x = bottom_right_x; seg_pt1.y = bottom_right_y;
            if (isPointOnRightOfSegment (pt, seg_pt2, seg_pt1) == false) break;
            seg_pt2.x = top_left_x; seg_pt2.y = bottom_right_y;
            if (isPointOnRightOfSegment (pt, seg_pt1, seg_pt2) == false) break;
            seg_pt1.x = top_left_x; seg_pt1.y = top_left_y;
            if (isPointOnRightOfSegment (pt, seg_pt2, seg_pt1) == false) break;

            // Reached only when all four side tests passed.
            retcode = true;
        } while (false);

        return (retcode);
    }


    // Returns the piece whose center is the closest to (x, y) among the pieces
    // of the layout cell containing that point and whose bounding box contains it.
    public static
        PieceStruct.Piece findClosestPiece (GameStruct.Game game, int x, int y)
    {
        // Integer division truncates toward zero, so a small negative coordinate such as -5 with
        // piece_width 60 still gives cell 0 and passes the range check; the bounding box test
        // below then rejects the point for any piece it lies outside of.
        int x_in_layout = x / game.piece_width;
        int y_in_layout = y / game.piece_height;
        if (x_in_layout < 0 || x_in_layout >= game.layout_nb_columns ||
                y_in_layout < 0 || y_in_layout >= game.layout_nb_lines) {
            // A point off the grid has no cell, so there are no hosted pieces to search.
            return (null);
        } else {
            Maths2d.Point mouse_point = new Maths2d.Point ();
            PieceStruct.Piece closest = null;
            // Starting bound: a piece whose center is 65536 or more away is never picked, even if
            // its box contains the point.
            float min_dist = 65536.0F;
            mouse_point.x = x; mouse_point.y = y;

            if (x_in_layout < 0 || x_in_layout >= game.layout_nb_columns ||
                    y_in_layout < 0 || y_in_layout >= game.layout_nb_lines)
            {
                // Outside of the dance floor !!
                ;
            } else {
                // Row-major index into the flat layout array: with 10 columns, cell (3, 2) is at
                // 10*2+3 = 23.
                int i = game.layout_nb_columns * y_in_layout + x_in_layout;
                // Searching only the cell under the point is enough, because insertPieceInLayout
                // registers a piece in every cell its bounding box overlaps.
                for (PieceStruct.Pieces_list candidates = game.layout [i].hosted_pieces ;
                        candidates != null ;
                        candidates = candidates.next)
                {
                    PieceStruct.Piece piece = candidates.piece;
                    if (isPointInPieceBoundingBox (mouse_point, piece) != false) {
                        float dist = Maths2d.pointsDist (piece.center, mouse_point);
                        // The strict comparison keeps the first piece met when two are at the same
                        // distance; since insertPieceInLayout prepends, that is the one inserted
                        // most recently into this cell.
                        if (dist < min_dist) {
                            min_dist = dist;
                            closest = piece;
                        }
                    }
                }
            }

            return (closest);
        }
    }


    private static
    void removePieceFromLayout (GameStruct.Game game, PieceStruct.Piece piece) {
            // Unlinks the piece from every grid cell overlapped by its current bounding box, which
            // must be the box it had when it was inserted, or its entries in other cells stay
            // behind. Cells outside the grid are skipped.
            int top_left_cell_x = (piece.center.x + piece.delta_center_to_top_left.x) / game.piece_width;
            int top_left_cell_y = (piece.center.y + piece.delta_center_to_top_left.y) / game.piece_height;
            int bottom_right_cell_x = (piece.center.x + piece.delta_center_to_bottom_right.x) / game.piece_width;
            int bottom_right_cell_y = (piece.center.y + piece.delta_center_to_bottom_right.y) / game.piece_height;

            for (int x = top_left_cell_x ; x <= bottom_right_cell_x ; x++) {
                for (int y = top_left_cell_y ; y <= bottom_right_cell_y ; y++) {
                    if (x < 0 || x >= game.layout_nb_columns ||
                            y < 0 || y >= game.layout_nb_lines) {
                        continue;
                    } else {
                        do {
                            int i = game.layout_nb_columns * y + x;
                            PieceStruct.Pieces_list curr = game.layout [i].hosted_pieces;
                            PieceStruct.Pieces_list prev = null;
                            // Every list cell pointing to this piece is removed, so a piece
                            // registered twice in one cell is cleared completely.
                            while (curr != null) {
                                if (curr.piece == piece) {
                                    if (prev == null) {
                                        game.layout [i].hosted_pieces = curr.next;
                                    } else {
                                        prev.next = curr.next;
                                    }
                                    // prev is left unchanged after an unlink, since it is still
                                    // the last cell kept.
                                    curr = curr.next;
                                    continue;
                                }
                                prev = curr;
                                curr = curr.next;
                            }
                        } while (false);
                   }
                }
            }
    }


    // Hypothesis : 'game' and 'piece' are non nul pointers.
    public static boolean
	insertPieceInLayout (GameStruct.Game game, PieceStruct.Piece piece)
    {
            // Registers the piece in every grid cell overlapped by its bounding box, clipped to
            // the grid; with piece_width 60, a box spanning x 50 to 110 lands in columns 0 and 1,
            // and a box edge at -10 also maps to column 0 through truncation.
            int top_left_cell_x = (piece.center.x + piece.delta_center_to_top_left.x) / game.piece_width;
            int top_left_cell_y = (piece.center.y + piece.delta_center_to_top_left.y) / game.piece_height;
            int bottom_right_cell_x = (piece.center.x + piece.delta_center_to_bottom_right.x) / game.piece_width;
            int bottom_right_cell_y = (piece.center.y + piece.delta_center_to_bottom_right.y) / game.piece_height;

            for (int x = top_left_cell_x ; x <= bottom_right_cell_x ; x++) {
                for (int y = top_left_cell_y ; y <= bottom_right_cell_y ; y++) {
                    if (x < 0 || x >= game.layout_nb_columns ||
                            y < 0 || y >= game.layout_nb_lines) {
                        continue;
                    } else {
                        do {
                            int i = game.layout_nb_columns * y + x;
                            // New cells are prepended with no duplicate check, so inserting a
                            // piece twice without removing it in between registers it twice in
                            // each cell.
                            PieceStruct.Pieces_list new_head = new PieceStruct.Pieces_list ();

                            new_head.piece = piece;
                            new_head.next = game.layout [i].hosted_pieces;
                            game.layout [i].hosted_pieces = new_head;
                        } while (false);
                    }
                }
            }

            // The result is true on every path.
            return true;
    }


    private static
    void detachEdgeFromXSortedList (GameStruct.Game game, PieceStruct.Edge edge) {
        // Unlinks an edge from the doubly linked list ordered by smallest x, fixing its neighbours
        // or the game's head and tail. The edge must be in the list: an edge with both links null
        // is treated as the only element, so head and tail would both become null.
        if (edge.x_sorted_prev == null) {
            game.x_sorted_edges_head = edge.x_sorted_next;
        } else {
            edge.x_sorted_prev.x_sorted_next = edge.x_sorted_next;
        }

        if (edge.x_sorted_next == null) {
            game.x_sorted_edges_tail = edge.x_sorted_prev;
        } else {
            edge.x_sorted_next.x_sorted_prev = edge.x_sorted_prev;
        }

        // For safety clean the links ;-)
        edge.x_sorted_prev = null;
        edge.x_sorted_next = null;
    }


    private static
    void updateDecreasedXInList (GameStruct.Game game, PieceStruct.Edge edge) {
            // Called after the edge's smallest x has decreased, so its right place can only be at
            // or before its old one; the search starts from the old previous edge, saved here
            // because detaching clears the links.
            PieceStruct.Edge go_backward = edge.x_sorted_prev;

            // Detach'em.
            detachEdgeFromXSortedList (game, edge);

            int edge_min_x = Math.min (edge.p0.x, edge.p1.x);
            int backward_min_x;
            boolean go_on = true;
            // Walks back while earlier edges have a larger smallest x and stops at the first one
            // whose smallest x is less or equal, so among equal keys the moved edge goes after the
            // existing ones. Example: keys 10, 40, 70 with the 70 edge moved to 30: the walk
            // passes 40, stops at 10, and the edge is inserted between 10 and 40.
            while (go_on) {
                if (go_backward == null) {
                    go_on = false;
                } else {
                    backward_min_x = Math.min (go_backward.p0.x, go_backward.p1.x);
                    if (backward_min_x <= edge_min_x) {
                        go_on = false;
                    } else {
                        go_backward = go_backward.x_sorted_prev;
                    }
                }
            }

            // Reattach'em.
            if (go_backward == null) {
                // Put on the top.
                edge.x_sorted_next = game.x_sorted_edges_head;
                edge.x_sorted_prev = null;
                if (game.x_sorted_edges_head != null) {
                    game.x_sorted_edges_head.x_sorted_prev = edge;
                }
                game.x_sorted_edges_head = edge;
            } else {
                // Insert after 'go_backward'
                edge.x_sorted_next = go_backward.x_sorted_next;
                // When go_backward was the last edge, the moved edge becomes the new tail.
                if (go_backward.x_sorted_next == null) {
                    game.x_sorted_edges_tail = edge;
                } else {
                    go_backward.x_sorted_next.x_sorted_prev = edge;
                }
                go_backward.x_sorted_next = edge;
                edge.x_sorted_prev = go_backward;
            }
    }


    private static
    void updateIncreasedXInList (GameStruct.Game game, PieceStruct.Edge edge) {
            // Mirror of updateDecreasedXInList for an edge whose smallest x grew or stayed the
            // same: the search runs forward from the old next edge and stops at the first edge
            // whose smallest x is greater or equal, so among equal keys the moved edge goes before
            // them. Example: keys 10, 40, 70 with the 10 edge moved to 50: the walk passes 40,
            // stops at 70, and the edge lands between 40 and 70.
            PieceStruct.Edge go_forward = edge.x_sorted_next;

            // Detach'em.
            detachEdgeFromXSortedList (game, edge);

            int edge_min_x = Math.min (edge.p0.x, edge.p1.x);
            int forward_min_x;
            boolean go_on = true;
            while (go_on) {
                if (go_forward == null) {
                    go_on = false;
                } else {
                    forward_min_x = Math.min (go_forward.p0.x, go_forward.p1.x);
                    if (forward_min_x >= edge_min_x) {
                        go_on = false;
                    } else {
                        go_forward = go_forward.x_sorted_next;
                    }
                }
            }

            // Reattach'em.
            if (go_forward == null) {
                // Put on the bottom.
                edge.x_sorted_next = null;
                edge.x_sorted_prev = game.x_sorted_edges_tail;
                if (game.x_sorted_edges_tail != null) {
                    game.x_sorted_edges_tail.x_sorted_next = edge;
                }
                game.x_sorted_edges_tail = edge;
            } else {
                // Insert before 'go_forward'
                edge.x_sorted_next = go_forward;
                // go_forward.x_sorted_prev still names the edge before go_forward here; it is read
                // for the head test and for the moved edge's back link before the last step
                // replaces it.
                if (go_forward.x_sorted_prev == null) {
                    game.x_sorted_edges_head = edge;
                } else {
                    go_forward.x_sorted_prev.x_sorted_next = edge;
                }
                edge.x_sorted_prev = go_forward.x_sorted_prev;
                go_forward.x_sorted_prev = edge;
            }
    }


    private static
    void detachEdgeFromYSortedList (GameStruct.Game game, PieceStruct.Edge edge) {
        // Same unlink as detachEdgeFromXSortedList, on the list ordered by smallest y, with the
        // same requirement that the edge be linked.
        if (edge.y_sorted_prev == null) {
            game.y_sorted_edges_head = edge.y_sorted_next;
        } else {
            edge.y_sorted_prev.y_sorted_next = edge.y_sorted_next;
        }
        if (edge.y_sorted_next == null) {
            game.y_sorted_edges_tail = edge.y_sorted_prev;
        } else {
            edge.y_sorted_next.y_sorted_prev = edge.y_sorted_prev;
        }

        // For safety clean the links ;-)
        edge.y_sorted_prev = null;
        edge.y_sorted_next = null;
    }


    private static
    void updateDecreasedYInList (GameStruct.Game game, PieceStruct.Edge edge) {
            // Same backward search as updateDecreasedXInList, keyed on the smallest y of the end
            // points and following the y links.
            PieceStruct.Edge go_backward = edge.y_sorted_prev;

            // Detach'em.
            detachEdgeFromYSortedList (game, edge);

            int edge_min_y = Math.min (edge.p0.y, edge.p1.y);
            int backward_min_y;
            boolean go_on = true;
            while (go_on) {
                if (go_backward == null) {
                    go_on = false;
                } else {
                    backward_min_y = Math.min (go_backward.p0.y, go_backward.p1.y);
                    if (backward_min_y <= edge_min_y) {
                        go_on = false;
                    } else {
                        go_backward = go_backward.y_sorted_prev;
                    }
                }
            }

            // Reattach'em.
            if (go_backward == null) {
                // Put on the top.
                edge.y_sorted_next = game.y_sorted_edges_head;
                edge.y_sorted_prev = null;
                if (game.y_sorted_edges_head != null) {
                    game.y_sorted_edges_head.y_sorted_prev = edge;
                }
                game.y_sorted_edges_head = edge;
            } else {
                // Insert after 'go_backward'
                edge.y_sorted_next = go_backward.y_sorted_next;
                if (go_backward.y_sorted_next == null) {
                    game.y_sorted_edges_tail = edge;
                } else {
                    go_backward.y_sorted_next.y_sorted_prev = edge;
                }
                go_backward.y_sorted_next = edge;
                edge.y_sorted_prev = go_backward;
            }
    }


    private static
    void updateIncreasedYInList (GameStruct.Game game, PieceStruct.Edge edge) {
            // Same forward search as updateIncreasedXInList, keyed on the smallest y and following
            // the y links.
            PieceStruct.Edge go_forward = edge.y_sorted_next;

            // Detach'em.
            detachEdgeFromYSortedList (game, edge);

            int edge_min_y = Math.min (edge.p0.y, edge.p1.y);
            int forward_min_y;
            boolean go_on = true;
            while (go_on) {
                if (go_forward == null) {
                    go_on = false;
                } else {
                    forward_min_y = Math.min (go_forward.p0.y, go_forward.p1.y);
                    if (forward_min_y >= edge_min_y) {
                        go_on = false;
                    } else {
                        go_forward = go_forward.y_sorted_next;
                    }
                }
            }

            // Reattach'em.
            if (go_forward == null) {
                // Put on the bottom.
                edge.y_sorted_next = null;
                edge.y_sorted_prev = game.y_sorted_edges_tail;
                if (game.y_sorted_edges_tail != null) {
                    game.y_sorted_edges_tail.y_sorted_next = edge;
                }
                game.y_sorted_edges_tail = edge;
            } else {
                // Insert before 'go_forward'
                edge.y_sorted_next = go_forward;
                if (go_forward.y_sorted_prev == null) {
                    game.y_sorted_edges_head = edge;
                } else {
                    go_forward.y_sorted_prev.y_sorted_next = edge;
                }
                // Read before go_forward.y_sorted_prev is replaced on the next step.
                edge.y_sorted_prev = go_forward.y_sorted_prev;
                go_forward.y_sorted_prev = edge;
            }
    }


    // Piece shifting and edges update, while preserving sorted lists.
    private static
    void shiftOnePiece (int dx, int dy, GameStruct.Game game, PieceStruct.Piece piece) {

            // removePieceFromLayout requires to compute the layout position base on
            // coordinates.
            // So, remove the piece before it is moved !
            removePieceFromLayout (game, piece);

            // Shift it.
            piece.center.x = piece.center.x + dx;
            // The piece was taken out of the grid at its old position just above; it is reinserted
            // at the new position at the end of this method.
            piece.center.y = piece.center.y + dy;

            // Don't forget to translate his edges (if they are active).
            for (int i = 0 ; i < 4 ; i++) {
                // Only active edges are moved and re-sorted; inactive edges keep their old
                // coordinates and links.
                PieceStruct.Edge edge = piece.free_edges [i];
                if (edge.active == false) {
                    continue;
                }

                edge.p0.x = edge.p0.x + dx;
                edge.p0.y = edge.p0.y + dy;
                edge.p1.x = edge.p1.x + dx;
                edge.p1.y = edge.p1.y + dy;

                // A dx of zero takes the increasing branch, where the forward search stops at the
                // old next edge and puts the edge back in place. Each edge is re-sorted right
                // after its own shift, so the list is sorted apart from the one edge being placed,
                // which both update methods need.
                if (dx < 0) {
                    updateDecreasedXInList (game, edge);
                } else {
                    updateIncreasedXInList (game, edge);
                }
                if (dy < 0) {
                    updateDecreasedYInList (game, edge);
                } else {
                    updateIncreasedYInList (game, edge);
                }
            }

            // Don't forget to insert it now for its new coordinates.
            insertPieceInLayout (game, piece);
    }


    // Move and update game informations.
    public static void
		movePieceTo (int x, int y, GameStruct.Game game, PieceStruct.Piece hooked_piece)
    {
            // The offset is taken once from the hooked piece before any shift; read inside the
            // loop it would become zero after the hooked piece itself had moved. Every member of
            // the hooked piece's component gets the same offset, so joined pieces keep their
            // relative positions. Example: center (100,100) moved to (130,90) gives dx 30 and dy
            // -10 for all members.
            int dx = x - hooked_piece.center.x;
            int dy = y - hooked_piece.center.y;

            // Shift all the connected pieces
            for (PieceStruct.Pieces_list list_cell = hooked_piece.connected_pieces.members ;
                    list_cell != null ;
                    list_cell = list_cell.next)
            {
                shiftOnePiece (dx, dy, game, list_cell.piece);
            }
    }


    private static
    PieceStruct.Edges_list walkBackwardX (PieceStruct.Edges_list cons_to, PieceStruct.Edge edge) {

            // Prepends to cons_to the given edge and the edges before it in the x-sorted list
            // while their smallest or largest x stays within COALESCENCE_TOLERANCE of the given
            // edge's, stopping at the first edge that fails both tests. The reference is the edge
            // passed in, which findCloseEdges sets to a neighbour of the edge being matched. A
            // null start returns cons_to unchanged, so calls chain. Example: start min x 100, then
            // edges with min x 95 and 80 whose max x is far off: 95 is kept and 80 ends the walk.
            if (edge != null) {
                PieceStruct.Edge e = edge;
                int original_min_x = Math.min (edge.p0.x, edge.p1.x);
                int original_max_x = Math.max (edge.p0.x, edge.p1.x);
                while (e != null) {
                    int e_min_x = Math.min (e.p0.x, e.p1.x);
                    int e_max_x = Math.max (e.p0.x, e.p1.x);

                    if ((Math.abs (original_min_x - e_min_x) <= COALESCENCE_TOLERANCE) ||
                            (Math.abs (original_max_x - e_max_x) <= COALESCENCE_TOLERANCE)) {
                        // Remember we walk backwards.
                        PieceStruct.Edges_list new_element = new PieceStruct.Edges_list ();
                        new_element.edge = e;
                        new_element.next = cons_to;
                        cons_to = new_element;
                    } else {
                        // Stop walking.
                        break;
                    }

                    e = e.x_sorted_prev;
                }
            }

            return cons_to;
    }


    private static
    PieceStruct.Edges_list walkBackwardY (PieceStruct.Edges_list cons_to, PieceStruct.Edge edge) {
            // Same backward walk as walkBackwardX over the y-sorted list, comparing smallest and
            // largest y.
            if (edge != null) {
                PieceStruct.Edge e = edge;
                int original_min_y = Math.min (edge.p0.y, edge.p1.y);
                int original_max_y = Math.max (edge.p0.y, edge.p1.y);
                while (e != null) {
                    int e_min_y = Math.min (e.p0.y, e.p1.y);
                    int e_max_y = Math.max (e.p0.y, e.p1.y);

                    if ((Math.abs (original_min_y - e_min_y) <= COALESCENCE_TOLERANCE) ||
                            (Math.abs (original_max_y - e_max_y) <= COALESCENCE_TOLERANCE)) {
                        // Remember we walk backwards.
                        PieceStruct.Edges_list new_element = new PieceStruct.Edges_list ();
                        new_element.edge = e;
                        new_element.next = cons_to;
                        cons_to = new_element;
                    } else {
                        // Stop walking.
                        break;
                    }

                    e = e.y_sorted_prev;
                }
            }

            return cons_to;
    }


    private static
    PieceStruct.Edges_list walkForwardX (PieceStruct.Edges_list cons_to, PieceStruct.Edge edge) {
            // Same collection as walkBackwardX, walking towards larger x through the x-sorted next
            // links.
            if (edge != null) {
                PieceStruct.Edge e = edge;
                int original_min_x = Math.min (edge.p0.x, edge.p1.x);
                int original_max_x = Math.max (edge.p0.x, edge.p1.x);
                while (e != null) {
                    int e_min_x = Math.min (e.p0.x, e.p1.x);
                    int e_max_x = Math.max (e.p0.x, e.p1.x);

                    if ((Math.abs (original_min_x - e_min_x) <= COALESCENCE_TOLERANCE) ||
                            (Math.abs (original_max_x - e_max_x) <= COALESCENCE_TOLERANCE)) {
                        // Remember we walk forward.
                        PieceStruct.Edges_list new_element = new PieceStruct.Edges_list ();
                        new_element.edge = e;
                        new_element.next = cons_to;
                        cons_to = new_element;
                    } else {
                        // Stop walking.
                        break;
                    }

                    e = e.x_sorted_next;
                }
            }

            return cons_to;
    }


    private static
    PieceStruct.Edges_list walkForwardY (PieceStruct.Edges_list cons_to, PieceStruct.Edge edge) {
            // Same forward walk over the y-sorted list, comparing the y extents.
            if (edge != null) {
                PieceStruct.Edge e = edge;
                int original_min_y = Math.min (edge.p0.y, edge.p1.y);
                int original_max_y = Math.max (edge.p0.y, edge.p1.y);
                while (e != null) {
                    int e_min_y = Math.min (e.p0.y, e.p1.y);
                    int e_max_y = Math.max (e.p0.y, e.p1.y);

                    if ((Math.abs (original_min_y - e_min_y) <= COALESCENCE_TOLERANCE) ||
                            (Math.abs (original_max_y - e_max_y) <= COALESCENCE_TOLERANCE)) {
                        // Remember we walk forward.
                        PieceStruct.Edges_list new_element = new PieceStruct.Edges_list ();
                        new_element.edge = e;
                        new_element.next = cons_to;
                        cons_to = new_element;
                    } else {
                        // Stop walking.
                        break;
                    }

                    e = e.y_sorted_next;
                }
            }

            return cons_to;
    }


    private static
    PieceStruct.Edges_list findCloseEdges (PieceStruct.Edge edge) {
            // The four walks are chained, each prepending to the list built by the one before, to
            // gather near neighbours on both sides in both orders. They start at the edge's
            // neighbours, so the edge itself is not among the results. A candidate found through x
            // may still be far off in y and the other way round; tryToCoalesceOnePiece checks the
            // actual end points.
            PieceStruct.Edges_list backward_x_edges = walkBackwardX (null, edge.x_sorted_prev);
            PieceStruct.Edges_list backward_y_edges = walkBackwardY (backward_x_edges, edge.y_sorted_prev);
            PieceStruct.Edges_list forward_x_edges = walkForwardX (backward_y_edges, edge.x_sorted_next);
            PieceStruct.Edges_list all_edges = walkForwardY (forward_x_edges, edge.y_sorted_next);

            // The same edge may have been collected by several walks (on x and
            // on y). Doublons are removed: a cell whose edge appears again further
            // in the list is dropped, the others are moved to the head of the result.
            PieceStruct.Edges_list curr = all_edges;
            PieceStruct.Edges_list result_head = null;
            // For each cell, the rest of the list is scanned for the same edge object; only the
            // last occurrence survives, and kept cells are pushed onto result_head, so the result
            // comes out reversed. Example: A, B, A, C gives C, A, B. The cost grows with the
            // square of the number of candidates.
            while (curr != null) {
                // Go through all the remaining edges..
                PieceStruct.Edges_list walker = curr.next;
                PieceStruct.Edges_list tmp;
                boolean found_double = false;

                // Now check against all possible doublons.
                while (walker != null) {
                    if (curr.edge == walker.edge) {
                        // We met a doublon.
                        found_double = true;
                        // Reseting walker stops the loop iteration.
                        walker = null;
                    } else {
                        walker = walker.next;
                    }
                }

                if (found_double != false) {
                    // The current edge was a doublon, so we skip it.
                    curr = curr.next;
                } else {
                    // Insert 'curr' cell at the head of the result.
                    tmp = curr.next;
                    // curr.next was saved in tmp just before, because this assignment overwrites
                    // it.
                    curr.next = result_head;
                    result_head = curr;
                    curr = tmp;
                }
            }

            return result_head;
    }


    private static void
		doPiecesCoalesceForEdges (GameStruct.Game game, PieceStruct.Edge edge1, PieceStruct.Edge edge2)
    {
            // Joins the two pieces owning the edges: merges their connected components when they
            // differ, then retires both edges. Both edges must still be in both sorted lists when
            // this runs.
            PieceStruct.Piece piece1 = edge1.part_of_piece;
            PieceStruct.Piece piece2 = edge2.part_of_piece;

            // First merge the pieces lists.
            // Both lists belong to the same connected component as the coalescing
            // edges claim, so gluing them is enough.
            if (piece1.connected_pieces == piece2.connected_pieces) {
                // Already in the same connected component.
                ;
            } else {
                // Then the two components aren't synchronized. So we must glue both lists.
                PieceStruct.Pieces_list last_of_p1;
                PieceStruct.Pieces_list tmp;

                // The first connected component becomes the representative: the
                // pieces of the second one are appended to its members list and
                // its refcount is increased accordingly.
                for (last_of_p1 = piece1.connected_pieces.members ;
                        last_of_p1 != null && last_of_p1.next != null ;
                        last_of_p1 = last_of_p1.next)
                {
                    ;
                }
                // The loop above leaves last_of_p1 on the last cell of the first component's
                // members, or null when that list is empty, in which case nothing is appended.
                if (last_of_p1 != null) {
                    last_of_p1.next = piece2.connected_pieces.members;
                }
                // For all the pieces of p2 subcomponent, set the power to p1 subcomponent.
                tmp = piece2.connected_pieces.members;
                // tmp was read from piece2 before any piece was re-pointed, and that chain still
                // ends with null after the splice, so exactly the second component's former
                // members are visited. refcount grows by one per piece moved over: joining a
                // 3-piece component adds 3.
                while (tmp != null) {
                    tmp.piece.connected_pieces = piece1.connected_pieces;
                    piece1.connected_pieces . refcount ++;
                    tmp = tmp.next;
                }
            }

            // In all cases, this edge will die !!
            detachEdgeFromXSortedList (game, edge1);
            // Each edge leaves both sorted lists, so findCloseEdges, which walks those lists, no
            // longer offers it.
            detachEdgeFromXSortedList (game, edge2);
            detachEdgeFromYSortedList (game, edge1);
            detachEdgeFromYSortedList (game, edge2);

            {
                int i;
                // Marking the edges inactive makes tryToCoalesceOnePiece and shiftOnePiece skip
                // them from now on; the test is by identity, so only the slot holding the given
                // edge changes.
                for (i = 0 ; i < 4 ; i++) {
                    if (piece1.free_edges [i] == edge1) {
                        piece1.free_edges [i].active = false;
                    }
                }
                for (i = 0 ; i < 4 ; i++) {
                    if (piece2.free_edges [i] == edge2) {
                        piece2.free_edges [i].active = false;
                    }
                }
            }
    }


    private static boolean
		tryToCoalesceOnePiece (GameStruct.Game game, PieceStruct.Piece piece)
    {
            // Tries each of the piece's four edges against nearby free edges and snaps whenever an
            // end point and both anchor ids match; the result is true if at least one join was
            // made.
            boolean foundCoalescing = false;

            for (int edge_index = 0 ; edge_index < 4 ; edge_index ++) {
                PieceStruct.Edge edge = piece.free_edges [edge_index];
                if (edge.active == false) {
                    continue;
                } else {
                    PieceStruct.Edges_list close_edges = findCloseEdges (edge);

                    // Only one point of the edges and the anchors are compared, not
                    // the whole edges.
                    while (close_edges != null) {
                        PieceStruct.Edge close_edge = close_edges.edge;

                        // Check the edge points of the two edges with the same order. Converse
                        // case will be treated in the next 'else'.
                        if (Math.abs (edge.p0.x - close_edge.p0.x) <= COALESCENCE_TOLERANCE &&
                                Math.abs (edge.p0.y - close_edge.p0.y) <= COALESCENCE_TOLERANCE){
                            // Points within tolerance are not enough: both anchor ids must agree
                            // as well, here in the same order.
                            if (edge.p0_anchor_id == close_edge.p0_anchor_id &&
                                    edge.p1_anchor_id == close_edge.p1_anchor_id) {
                                // Snap puzzle pieces into intimate accord !!
                                int x = piece.center.x + (close_edge.p0.x - edge.p0.x);
                                int y = piece.center.y + (close_edge.p0.y - edge.p0.y);
                                // The new center shifts the piece by exactly the gap between the
                                // two p0 points, so they coincide afterwards. Example: edge.p0
                                // (100,200), close_edge.p0 (108,195), center (150,230): both gaps
                                // are within 12 and the center goes to (158,225). The move must
                                // come before the join, because afterwards both pieces share one
                                // component and movePieceTo would shift both of them, leaving the
                                // gap.
                                movePieceTo (x, y, game, piece);
                                doPiecesCoalesceForEdges (game, edge, close_edge);
                                foundCoalescing = true;
                            }
                        // Exactly the conversed order.
                        } else if (Math.abs (edge.p0.x - close_edge.p1.x) <= COALESCENCE_TOLERANCE &&
                                Math.abs (edge.p0.y - close_edge.p1.y) <= COALESCENCE_TOLERANCE) {
                                // Converse orientation: edge.p0 meets close_edge.p1, and the
                                // anchor ids must then match crosswise.
                                if (edge.p0_anchor_id == close_edge.p1_anchor_id &&
                                        edge.p1_anchor_id == close_edge.p0_anchor_id) {
                                    // Snap puzzle pieces into intimate accord !!
                                    int x = piece.center.x + (close_edge.p1.x - edge.p0.x);
                                    // Same snap, computed from close_edge.p1.
                                    int y = piece.center.y + (close_edge.p1.y - edge.p0.y);
                                    movePieceTo (x, y, game, piece);
                                    doPiecesCoalesceForEdges (game, edge, close_edge);
                                    foundCoalescing = true;
                                }
                            }

                        // The scan goes on over the remaining candidates even after a join.
                        close_edges = close_edges.next;
                    }
                    PieceStruct.freeEdgesList (close_edges);
                }
            }

            return foundCoalescing;
    }


    /* Check coalescence of a piece assuming that this piece has been moved.
     * Thus it may be coalescable with other nearly pieces.
    */
    public static boolean
		checkCoalescence (GameStruct.Game game, PieceStruct.Piece from_piece)
    {
            // Runs the coalescing attempt over the pieces of from_piece's component. The loop
            // walks the list returned by PieceStruct.copyPiecesList rather than the live members
            // list, which doPiecesCoalesceForEdges splices and re-points while the loop runs.
            boolean foundCoalescing = false;

            PieceStruct.Pieces_list copy = PieceStruct.copyPiecesList (from_piece.connected_pieces.members);
            PieceStruct.Pieces_list lst = copy;
            while (lst != null) {
                // Once a piece has joined, foundCoalescing is true and the || short-circuits, so
                // tryToCoalesceOnePiece is not called for the remaining pieces of the list.
                if (foundCoalescing || tryToCoalesceOnePiece (game, lst.piece)) {
                    foundCoalescing = true;
                }
                lst = lst.next;
            }
            PieceStruct.freePiecesList (copy);

            return (foundCoalescing);
    }


    public static void
		shuffleAllPieces (GameStruct.Game game)
    {
            // Places every piece at a random center, adjusted so that its bounding box starts at 0
            // or more and ends at max_x and max_y at most; the right and bottom adjustments come
            // last, so they prevail when both apply.
            int x, y;

            // The random ranges span all columns and lines but the last: with 10 columns of width
            // 60, max_x is 540.
            int max_x = (game.layout_nb_columns - 1) * game.piece_width;
            int max_y = (game.layout_nb_lines - 1) * game.piece_height;

            for (int i = 0 ; i < game.nb_pieces ; i++) {
                PieceStruct.Piece piece = game.pieces [i];

                do {
                    x = AndroJigApp.randomGenerator.nextInt(max_x);
                    y = AndroJigApp.randomGenerator.nextInt(max_y);
                    // Example with max_x 540: a piece whose top-left delta x is -40, drawn at x
                    // 20, would start at -20, so x becomes 40; one whose bottom-right delta x is
                    // 40, drawn at 520, would end at 560, so x becomes 500 and its right edge sits
                    // at 540.
                    if (piece.delta_center_to_top_left.x + x < 0) {
                        x = - piece.delta_center_to_top_left.x;
                    }
                    if (piece.delta_center_to_bottom_right.x + x >= max_x) {
                        x = max_x - piece.delta_center_to_bottom_right.x;
                    }

                    if (piece.delta_center_to_top_left.y + y < 0) {
                        y = - piece.delta_center_to_top_left.y;
                    }
                    if (piece.delta_center_to_bottom_right.y + y >= max_y) {
                        y = max_y - piece.delta_center_to_bottom_right.y;
                    }

                    // movePieceTo shifts the whole component of the piece, so a piece already
                    // joined to others drags them along, and later pieces of the same component
                    // move it again.
                    movePieceTo (x, y, game, piece);
                } while (false);
            }
    }


    public static void
		arrangePiecesOnBorders (GameStruct.Game game)
    {
            // indir is a permutation of piece indices, used to visit the pieces in a random order
            // without reordering game.pieces.
            int[] indir = new int [game.nb_pieces];
            int i;

            for (i = 0 ; i < game.nb_pieces ; i++) {
                indir [i] = i;
            }
            for (i = 0 ; i < game.nb_pieces ; i++) {
                // Each position is swapped with one drawn at random over the whole range.
                int rnd_index = AndroJigApp.randomGenerator.nextInt(game.nb_pieces);
                int tmp = indir [i];
                indir [i] = indir [rnd_index];
                indir [rnd_index] = tmp;
            }

            // 0 walks the top border rightwards, 1 the right border downwards,
            // 2 the bottom border leftwards and 3 the left border upwards.
            int mode = 0;
            int piece_width = game.piece_width;
            int piece_height = game.piece_height;
            // Positions are piece centers: the first one, (w/2, h/2), puts a piece's center half a
            // cell from the board corner. The bounds shrink by one cell each time a border is
            // finished, so each lap through the four modes runs one ring further in.
            int x_min = piece_width / 2;
            int x_max = (game.layout_nb_columns - 1) * piece_width;
            int y_min = piece_height / 2;
            int y_max = (game.layout_nb_lines - 1) * piece_height;
            int x = x_min;
            int y = y_min;

            for (i = 0 ; i < game.nb_pieces ; i++) {
                PieceStruct.Piece piece = game.pieces [indir [i]];

                // Pieces already joined to others are left where they are.
                if (piece.connected_pieces.members != null &&
                        piece.connected_pieces.members.next != null) {
                    // One needs to have only one single piece.
                    continue;
                }

                // Spread the pieces along the board's borders.
                switch (mode) {
                    case 0 : {
                        movePieceTo (x, y, game, piece);
                        x += piece_width;
                        // Example with 5 columns of width 60: x_max is 240, the top row gets
                        // centers 30, 90, 150 and 210, and the next piece starts the right column
                        // at x 240, one row lower.
                        if (x > x_max) {
                            mode = 1; // Go along the right border.
                            y += piece_height;
                            x = x_max;
                            // Automatically have a decent margin to not meet the right of the
                            // first puzzle piece.
                            x_max -= piece_width;
                        }
                        break;
                    }

                    case 1 : {
                        movePieceTo (x, y, game, piece);
                        y += piece_height;
                        if (y > y_max) {
                            mode = 2; // Go along the bottom border.
                            x -= piece_width;
                            y = y_max;
                            // Automatically have a decent margin to not meet the bottom of the
                            // first puzzle piece.
                            y_max -= piece_height;
                        }
                        break;
                    }

                    case 2 : {
                        movePieceTo (x, y, game, piece);
                        x -= piece_width;
                        if (x < x_min) {
                            mode = 3; // Go along the left border.
                            y -= piece_height;
                            x = x_min;
                            // Automatically have a decent margin to not meet the left of the
                            // first puzzle piece.
                            x_min += piece_width;
                        }
                        break;
                    }

                    case 3 : {
                        movePieceTo (x, y, game, piece);
                        y -= piece_height;
                        if (y < y_min) {
                            // Closing a lap moves one cell right and one row below the previous
                            // top row, in step with the inward shift of the other bounds.
                            mode = 0; // Restart along the top border.
                            x += piece_width;
                            y = y_min + piece_height;
                            // Automatically have a decent margin to not meet the top of the
                            // first puzzle piece.
                            y_min +=  piece_height;
                        }
                        break;
                    }
                }
            }
    }


    public static boolean
		isGameJustWon (GameStruct.Game game)
    {
            // Reports the win only once: the call that first finds a single component sets
            // game_won, and every later call returns false. A null game, a game with no pieces and
            // a game already won also give false.
            boolean result;

            if (game == null) {
                result = false;
            } else if (game.game_won != false) {
                result = false;
            } else if (game.nb_pieces <= 0) {
                result = false;
            } else {
                // Won when all the pieces are in a single connected component.
                if (game.pieces [0].connected_pieces.refcount == game.nb_pieces) {
                    game.game_won = true;
                    result = true;
                } else {
                    result = false;
                }
            }

            return result;
    }
}
