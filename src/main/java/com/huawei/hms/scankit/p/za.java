package com.huawei.hms.scankit.p;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches a rectangle for a white-black-white run whose three parts are each close to the module
 * size, checking it both horizontally and vertically.
 */
final class za {
    // image being searched
    private final y_2 image;

    // candidate centers found so far
    private final List<ya> possibleCenters;

    // left edge of the search area
    private final int startX;

    // top edge of the search area
    private final int startY;

    // width of the search area
    private final int width;

    // height of the search area
    private final int height;

    // estimated module size
    private final float moduleSize;

    // reusable buffer for the vertical cross-check counts
    private final int[] crossCheckStateCount;

    // optional listener notified of each new candidate
    private final com.huawei.hms.scankit.aiscan.common.A resultPointCallback;

    public za(y_2 image, int startX, int startY, int width, int height, float moduleSize,
            com.huawei.hms.scankit.aiscan.common.A resultPointCallback) {
        this.image = image;
        this.possibleCenters = new ArrayList<>(5);
        this.startX = startX;
        this.startY = startY;
        this.width = width;
        this.height = height;
        this.moduleSize = moduleSize;
        this.crossCheckStateCount = new int[3];
        this.resultPointCallback = resultPointCallback;
    }

    /**
     * Returns the first center seen twice, otherwise the first center seen once; throws if no row
     * produced a candidate.
     */
    public ya a() throws com.huawei.hms.scankit.aiscan.common.a {
        int startX = this.startX;
        int height = this.height;
        int maxJ = startX + this.width;
        int middleI = this.startY + height / 2;

        for (int iGen = 0; iGen < height; iGen++) {
            // Search from middle outwards
            int i = middleI + ((iGen & 0x01) == 0 ? ((iGen + 1) / 2) : -((iGen + 1) / 2));
            int[] stateCount = new int[]{0, 0, 0};
            int j = startX;
            // Burn off leading white pixels before anything else; if we start in the middle of
            // a white run, it doesn't make sense to count its length, since we don't know if the
            // white run continued to the left of the start point
            while (j < maxJ && !image.b(j, i)) {
                j++;
            }

            ya found = findInRow(i, j, maxJ, stateCount);
            if (found != null) {
                return found;
            }

            // A pattern touching the right edge never meets a closing black pixel, so the counts
            // left after the row are checked with maxJ as the end.
            if (foundPatternCross(stateCount)) {
                ya confirmed = handlePossibleCenter(stateCount, i, maxJ);
                if (confirmed != null) {
                    return confirmed;
                }
            }
        }

        if (possibleCenters.isEmpty()) {
            throw com.huawei.hms.scankit.aiscan.common.a.a();
        }
        return possibleCenters.get(0);
    }

    /**
     * Scans one row for run lengths that match the pattern and checks each match.
     */
    private ya findInRow(int row, int startCol, int endCol, int[] stateCount) {
        int stateIndex = 0;

        int j = startCol;
        while (j < endCol) {
            if (image.b(j, row)) {
                switch (stateIndex) {
                    case 1:
                        stateCount[1]++;
                        break;
                    case 2:
                        if (foundPatternCross(stateCount)) {
                            ya confirmed = handlePossibleCenter(stateCount, row, j);
                            if (confirmed != null) {
                                return confirmed;
                            }
                        }
                        // The last white run becomes the new leading white, and the current black
                        // pixel starts a new black run.
                        stateCount[0] = stateCount[2];
                        stateCount[1] = 1;
                        stateCount[2] = 0;
                        stateIndex = 1;
                        break;
                    case 0:
                    default:
                        stateIndex++;
                        stateCount[stateIndex]++;
                        break;
                }
            } else {
                if (stateIndex == 1) {
                    stateIndex++;
                }
                stateCount[stateIndex]++;
            }
            j++;
        }
        return null;
    }

    /**
     *
     * @param stateCount count of white/black/white pixels just read
     * @param end end position of possible alignment pattern, pixels
     * @return estimated center
     */
    private static float centerFromEnd(int[] stateCount, int end) {
        // Example: end 20 with counts {3,4,3} gives 20 - 3 - 2 = 15.
        return end - stateCount[2] - stateCount[1] / 2.0f;
    }

    /**
     * @param stateCount count of white/black/white pixels just read
     * @return true iff each count is close enough to the estimated module size
     *         to be considered a match
     */
    private boolean foundPatternCross(int[] stateCount) {
        // Example: g = 4 gives a tolerance of 3, so each count must be 2 to 6.
        float maxVariance = moduleSize * 3.0f / 4.0f;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(moduleSize - stateCount[i]) >= maxVariance) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the column through a candidate center and returns the vertical center, or NaN.
     */
    private float crossCheckVertical(int startI, int centerJ, int maxCount, int originalStateCountTotal) {
        y_2 image = this.image;

        int maxI = image.b();
        // This buffer is shared by every call, so one instance must not be used by two threads at
        // once.
        int[] stateCount = this.crossCheckStateCount;
        stateCount[0] = 0;
        stateCount[1] = 0;
        stateCount[2] = 0;

        // Start counting up from center
        int i = startI;
        while (i >= 0 && image.b(centerJ, i)) {
            if (stateCount[1] > maxCount) {
                break;
            }
            stateCount[1]++;
            i--;
        }
        // If already too many modules in this state or ran off the edge:
        if (i < 0 || stateCount[1] > maxCount) {
            return Float.NaN;
        }
        while (i >= 0 && !image.b(centerJ, i)) {
            if (stateCount[0] > maxCount) {
                break;
            }
            stateCount[0]++;
            i--;
        }

        if (stateCount[0] > maxCount) {
            return Float.NaN;
        }

        // Now also count down from center
        i = startI + 1;
        while (i < maxI && image.b(centerJ, i)) {
            if (stateCount[1] > maxCount) {
                break;
            }
            stateCount[1]++;
            i++;
        }
        if (i == maxI || stateCount[1] > maxCount) {
            return Float.NaN;
        }
        while (i < maxI && !image.b(centerJ, i)) {
            if (stateCount[2] > maxCount) {
                break;
            }
            stateCount[2]++;
            i++;
        }
        if (stateCount[2] > maxCount) {
            return Float.NaN;
        }

        int stateCountTotal = stateCount[0] + stateCount[1] + stateCount[2];
        // Example: a horizontal total of 12 accepts vertical totals 5 to 35.
        if (stateCountTotal >= originalStateCountTotal * 3
                || stateCountTotal * 3 <= originalStateCountTotal) {
            return Float.NaN;
        }

        // i is now just past the bottom white run, so the center is measured from that end.
        return foundPatternCross(stateCount) ? centerFromEnd(stateCount, i) : Float.NaN;
    }

    private ya handlePossibleCenter(int[] stateCount, int i, int j) {
        int stateCountTotal = stateCount[0] + stateCount[1] + stateCount[2];
        float centerJ = centerFromEnd(stateCount, j);
        // The vertical black run may be at most three times the horizontal one.
        float centerI = crossCheckVertical(i, (int) centerJ, stateCount[1] * 3, stateCountTotal);
        if (!Float.isNaN(centerI)) {
            float estimatedModuleSize = (float) stateCountTotal / 3.0f;
            for (ya center : possibleCenters) {
                // A second sighting close to an earlier one confirms it, and the two are combined.
                if (center.a(estimatedModuleSize, centerI, centerJ)) {
                    return center.b(centerI, centerJ, estimatedModuleSize);
                }
            }
            // Hadn't found this before;  save it
            ya point = new ya(centerJ, centerI, estimatedModuleSize);
            possibleCenters.add(point);
            if (this.resultPointCallback != null) {
                this.resultPointCallback.a(point);
            }
        }
        // Returns null even after saving a new candidate, so scanning continues.
        return null;
    }
}
