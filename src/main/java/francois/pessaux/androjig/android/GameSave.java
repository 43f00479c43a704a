/*
 * Writes a game to a file under the external storage directory, with all that GameLoad needs to
 * rebuild it: the sizes, then for each piece its place, its box, the group it belongs to, its
 * image as PNG and its edges' corners, anchor ids, id and state. The edges' splines only served
 * to cut the images, so they are not kept.
 */
package francois.pessaux.androjig.android;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GameSave {

    /** First int of a save file, telling it from any other file. */
    static final int SAVE_MAGIC = 0x414a5356;


    /**
     * Saves 'game' in the file 'file_name', relative to the external storage directory.
     */
    public static void saveGame(String file_name, GameStruct.Game game) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), file_name);
        DataOutputStream out =
            new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        try {
            out.writeInt(SAVE_MAGIC);
            out.writeInt(game.piece_width);
            out.writeInt(game.piece_height);
            out.writeInt(game.layout_nb_columns);
            out.writeInt(game.layout_nb_lines);
            out.writeInt(game.nb_pieces);
            out.writeBoolean(game.game_won);
            for (int i = 0; i < game.nb_pieces; i++) {
                PieceStruct.Piece piece = game.pieces[i];
                writePoint(out, piece.center);
                writePoint(out, piece.delta_center_to_top_left);
                writePoint(out, piece.delta_center_to_bottom_right);
                //--- The group of the piece is named by its first member.
                out.writeInt(piece.connected_pieces.members.piece.piece_debug_id);
                ByteArrayOutputStream image = new ByteArrayOutputStream();
                piece.piece_image.compress(Bitmap.CompressFormat.PNG, 100, image);
                out.writeInt(image.size());
                image.writeTo(out);
                for (PieceStruct.Edge edge : piece.free_edges) {
                    writePoint(out, edge.p0);
                    writePoint(out, edge.p1);
                    out.writeInt(edge.p0_anchor_id);
                    out.writeInt(edge.p1_anchor_id);
                    out.writeInt(edge.id);
                    out.writeBoolean(edge.active);
                }
            }
        } finally {
            out.close();
        }
    }


    private static void writePoint(DataOutputStream out, Maths2d.Point point)
            throws IOException {
        out.writeInt(point.x);
        out.writeInt(point.y);
    }
}
