/*
 * Reads back a game written by GameSave and rebuilds what follows from it: the connected sets
 * with their members and refcount, the layout and the sorted lists of the active edges.
 */
package francois.pessaux.androjig.android;

import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class GameLoad {

    /**
     * Loads the game saved in the file 'file_name', relative to the external storage directory.
     * @throws IOException if the file can't be read as a saved game.
     */
    public static GameStruct.Game loadGame(String file_name) throws IOException {
        // Resolved against the same directory as GameSave.saveGame, so a name given to both
        // reaches one file.
        File file = new File(Environment.getExternalStorageDirectory(), file_name);
        // Fields are read in the exact order GameSave writes them, so reordering either side
        // breaks every existing save file.
        DataInputStream in =
            new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        // The finally closes the stream on every exit, including the IOExceptions thrown below and
        // the EOFException a truncated file raises.
        try {
            // The magic int is checked before any of the sizes read next is trusted.
            if (in.readInt() != GameSave.SAVE_MAGIC) {
                throw new IOException("Not a saved game: " + file);
            }
            GameStruct.Game game = new GameStruct.Game();
            game.piece_width = in.readInt();
            game.piece_height = in.readInt();
            game.layout_nb_columns = in.readInt();
            game.layout_nb_lines = in.readInt();
            game.nb_pieces = in.readInt();
            game.game_won = in.readBoolean();
            game.pieces = new PieceStruct.Piece[game.nb_pieces];
            // Indexed by group id. GameSave writes the piece_debug_id of a member, so ids lie in 0
            // to nb_pieces - 1.
            PieceStruct.Connected_set[] groups = new PieceStruct.Connected_set[game.nb_pieces];
            int[] group_of_piece = new int[game.nb_pieces];
            for (int i = 0; i < game.nb_pieces; i++) {
                PieceStruct.Piece piece = new PieceStruct.Piece();
                // Rebuilt from the read order, which is the array order GameSave wrote, so it
                // matches the saved group ids.
                piece.piece_debug_id = i;
                piece.center = readPoint(in);
                piece.delta_center_to_top_left = readPoint(in);
                piece.delta_center_to_bottom_right = readPoint(in);
                group_of_piece[i] = in.readInt();
                // The image is stored as length-prefixed PNG bytes; readFully throws EOFException
                // if fewer bytes remain.
                byte[] image = new byte[in.readInt()];
                in.readFully(image);
                piece.piece_image = BitmapFactory.decodeByteArray(image, 0, image.length);
                // decodeByteArray returns null on bytes it can't decode, and the null becomes an
                // IOException so callers meet one kind of failure.
                if (piece.piece_image == null) {
                    throw new IOException("Unreadable piece image in " + file);
                }
                piece.free_edges = new PieceStruct.Edge[4];
                // Slot j takes the j-th saved edge, which is the direction index makeEdge used. No
                // spline is read, so edge.spline stays unset.
                for (int j = 0; j < 4; j++) {
                    PieceStruct.Edge edge = new PieceStruct.Edge();
                    edge.p0 = readPoint(in);
                    edge.p1 = readPoint(in);
                    edge.p0_anchor_id = in.readInt();
                    edge.p1_anchor_id = in.readInt();
                    edge.id = in.readInt();
                    edge.active = in.readBoolean();
                    edge.part_of_piece = piece;
                    piece.free_edges[j] = edge;
                }
                game.pieces[i] = piece;
            }

            //--- Each piece joins the set of its group.
            for (int i = 0; i < game.nb_pieces; i++) {
                PieceStruct.Piece piece = game.pieces[i];
                // A set is made at its group's first member. For example, ids [0, 0, 2, 2] give
                // two sets: groups[0] listing pieces 1 then 0, and groups[2] listing 3 then 2.
                if (groups[group_of_piece[i]] == null) {
                    groups[group_of_piece[i]] = new PieceStruct.Connected_set();
                }
                PieceStruct.Connected_set group = groups[group_of_piece[i]];
                PieceStruct.Pieces_list member = new PieceStruct.Pieces_list();
                member.piece = piece;
                // Members are prepended, so the last piece read heads the list and gives the id
                // the next save writes; every member still shares that id.
                member.next = group.members;
                group.members = member;
                group.refcount++;
                piece.connected_pieces = group;
            }

            // The layout and the sorted edge lists aren't saved; they are rebuilt from the
            // centers, the layout size and the active edges read above.
            GameAlloc.chainPiecesAndEdges(game);
            return game;
        } finally {
            in.close();
        }
    }


    /**
     * Deletes the save file 'file_name', relative to the external storage directory.
     */
    public static void deleteSavegameFile(String file_name) {
        // The boolean returned by delete is dropped, so a missing file passes silently.
        new File(Environment.getExternalStorageDirectory(), file_name).delete();
    }


    /**
     * Reads x then y, the order GameSave.writePoint writes them.
     */
    private static Maths2d.Point readPoint(DataInputStream in) throws IOException {
        Maths2d.Point point = new Maths2d.Point();
        point.x = in.readInt();
        point.y = in.readInt();
        return point;
    }
}
