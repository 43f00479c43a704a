/*
 * Suggests grid sizes that fill a play area with pieces no smaller than MIN_PIECE_SIZE pixels. The
 * shorter side gets from 2 up to one less than its length divided by MIN_PIECE_SIZE pieces. The
 * longer side gets that count times the ratio of the sides, truncated. Each entry also carries the
 * shorter side's length divided by its count.
 */
package francois.pessaux.androjig.android;

public class ResolutionSuggestions {
    /**
     * Lower bound in pixels on the average piece size along the shorter side; it caps how many
     * pieces that side can hold.
     */
    private final static int MIN_PIECE_SIZE = 30;
    
    public static class Resolution {
        int nb_horizontally;
        int nb_vertically;
        int average_piece_size;
    }
    
    
    
    /**
     * Computes the suggested numbers of pieces for an area of the given
     * size, or null if the area is too small.
     */
    public static Resolution[] computeRecommendedResolutions(int game_width,
                                                             int game_height) {
        float fwidth, fheight, ratio;
        Resolution[] resolutions;
        int nb_max_horiz, nb_min_horiz;
        int nb_max_vert, nb_min_vert;
        int nb_resolutions;
        int j, n;

        // A square area goes to the else branch. Example for 480 by 320: ratio 1.5 and nb_max_vert
        // 10 give eight entries for n = 2 to 9. For n = 2 that is 3 by 2 pieces of size 160, and
        // for n = 9 it is 13 by 9 pieces of size 35.
        if (game_width > game_height) {
            // Width is the greater side.
            fwidth = game_width;
            fheight = game_height;
            ratio = fwidth / fheight;
            nb_min_vert = 2;
            nb_max_vert = game_height / MIN_PIECE_SIZE;
            nb_min_horiz = (int)(nb_min_vert * ratio);
            nb_max_horiz = (int)(nb_max_vert * ratio);
            nb_resolutions = nb_max_vert - nb_min_vert;
            // When the shorter side is under 90 pixels, nb_max is 2 or less, so the result is null
            // rather than an empty array.
            if (nb_resolutions <= 0) {
                resolutions = null;
            } else {
                resolutions = new Resolution[nb_resolutions];
                j = 0;
                for (n = nb_min_vert; n < nb_max_vert; n++) {
                    resolutions[j] = new Resolution();
                    resolutions[j].nb_horizontally = (int)(n * ratio);
                    resolutions[j].nb_vertically = n;
                    resolutions[j].average_piece_size =
                        game_height / n;
                    j++;
                }
            }
        } else {
            // Height is the greater side.
            fwidth = game_width;
            fheight = game_height;
            ratio = fheight / fwidth;
            nb_min_horiz = 2;
            nb_max_horiz = game_width / MIN_PIECE_SIZE;
            nb_min_vert = (int)(nb_min_horiz * ratio);
            nb_max_vert = (int)(nb_max_horiz * ratio);
            nb_resolutions = nb_max_horiz - nb_min_horiz;
            if (nb_resolutions <= 0) {
                resolutions = null;
            } else {
                resolutions = new Resolution[nb_resolutions];
                j = 0;
                for (n = nb_min_horiz; n < nb_max_horiz; n++) {
                    resolutions[j] = new Resolution();
                    resolutions[j].nb_horizontally = n;
                    resolutions[j].nb_vertically = (int)(n * ratio);
                    resolutions[j].average_piece_size =
                        game_width / n;
                    j++;
                }
            }
        }
        return resolutions;
    }
}
