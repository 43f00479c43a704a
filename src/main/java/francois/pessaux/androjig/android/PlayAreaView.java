/*
 * Draws the current game and lets the user drag pieces with a finger. A press picks the piece
 * nearest the touch and keeps it in holdPiece. Each move inside the play area sends that piece to
 * the finger and asks for a redraw. The release tests whether the piece joins others, plays a clip
 * sound if so, drops the hold and checks for a win. Both drawing and touch read
 * AndroJigApp.currentGame, so nothing is drawn or moved while it is null.
 */
package francois.pessaux.androjig.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import francois.pessaux.android.R;

public class PlayAreaView extends View {
    /**
     * Bounds for accepting moves; while they are 0, as after PlayGameActivity leaves a jigsaw,
     * every move is rejected.
     */
    public static int playAreaWidth = 0;
    public static int playAreaHeight = 0;
    // Background color, grey by default.
    public static int bgRedColor = 180;
    public static int bgGreenColor = 180;
    public static int bgBlueColor = 180;
    /**
     * Piece being dragged; it is set by a press and cleared by a release that held a piece.
     */
    private PieceStruct.Piece holdPiece = null;
    private Paint defaultPaint;
    
    
    /** Constructor to call from Java code. 
     * @param context The context of the game.
     */
    public PlayAreaView(Context context) {
        super(context);
        setFocusable(true);
        defaultPaint = new Paint();
    }


    /** 
     * Method called to manage touch events on the screen. 
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        GameStruct.Game currentGame = AndroJigApp.currentGame;
        int x, y;
        
        // Returning true for the handled actions keeps the rest of the gesture coming to this
        // view; any other action returns false.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Without a jigsaw, there is nothing to do with the
            // touch screen.
            if (currentGame != null) {
                // Look for a piece under the finger.
                x = ((int)event.getX());
                y = ((int)event.getY());
                holdPiece = GameManips.findClosestPiece(
                    currentGame, x, y);
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (currentGame != null && holdPiece != null) {
                x = ((int)event.getX());
                y = ((int)event.getY());

                // Check bounds.
                if (x >= 0 && x < playAreaWidth &&
                    y >= 0 && y < playAreaHeight) {
                    GameManips.movePieceTo (x, y, currentGame, holdPiece);
                    invalidate();
                }
            }
            break;

        case MotionEvent.ACTION_UP:
            if (currentGame != null && holdPiece != null) {
                if (GameManips.checkCoalescence (currentGame, holdPiece)) {
                    AndroJigApp.soundPool.play(
                        AndroJigApp.clipSoundId,
                        AndroJigApp.soundVolume, AndroJigApp.soundVolume, 1, 0, 1f);
                }
                holdPiece = null;
                invalidate();
                if (GameManips.isGameJustWon(currentGame)) {
                    AndroJigApp.soundPool.play(
                        AndroJigApp.youpiSoundId,
                        AndroJigApp.soundVolume, AndroJigApp.soundVolume, 1, 0, 1f);
                    Toast toast =
                        Toast.makeText(AndroJigApp.getContext(),
                                        R.string.jigsawCompletedStr,
                                        Toast.LENGTH_LONG);
                    toast.show();
                }

            }
            break;

        default:
            return false;
        }
        return true;
    }

    
    /** 
     * Method called by the "view" widget when it has to be redrawn.
     * These events are asked/sent manually (via invalidate) because
     * the view is independant from the game's model. 
     */
    @Override
    public void onDraw(Canvas canvas) {
        GameStruct.Game game = AndroJigApp.currentGame;
        PieceStruct.Piece curr_piece;
        float top, left;
        int i;
        
        if (game != null) {
            // Each time, we first clean the entire area.
            canvas.drawRGB(bgRedColor, bgGreenColor, bgBlueColor);

            // Then we redraw all the playing pieces.
            for (i = 0; i < game.nb_pieces; i++) {
                curr_piece = game.pieces[i];
                left = curr_piece.center.x +
                        curr_piece.delta_center_to_top_left.x;
                top = curr_piece.center.y +
                        curr_piece.delta_center_to_top_left.y;
                canvas.drawBitmap(
                    curr_piece.piece_image, left, top, defaultPaint);
            }
        }
    }
}
