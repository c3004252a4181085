/*
 * Tracks which of four quadrants a point lies in and turns values into tile numbers and packed
 * keys, all through static state shared by every caller. The static block builds one eight-entry
 * row of bounds and sizes per quadrant, and loadCurrentRow copies the row chosen by state into the
 * public fields. advanceState tests each point against those fields and, once the point leaves
 * them, picks a new state and reloads the fields. tileIndex floors a value by a per-level divisor,
 * tileWidthAt locates a value in an ascending table, and tileKey packs three numbers into one
 * long.
 */
package unnamed;

/**
 * Levels 0 to 5 index limits in tileIndex; both arrays hold seven entries at matching
 * positions.
 */
public final class MapProjection {
    public static final int[] limits = {37500, 135000, 300000, 1425000, 27000000, 47250000, Integer.MAX_VALUE};
    public static final int[] rates = {50, 150, 350, 1500, 30000, 70000, 400000};
   /**
    * These eight fields are copies of quadrantRows[state] entries 0 to 7, in declaration order;
    * loadCurrentRow overwrites all of them on every reload, so a direct write lasts only until
    * then.
    */
   public static int xMax;   
   public static int xMin;    
   public static int yMax;   
   public static int yMin;    
   /**
    * xOuter and yOuter hold the magnitude of the bound farthest from zero on each axis: row 2
    * stores Math.abs(-1073741824), which is 1073741824.
    */
   public static int xOuter;   
   public static int yOuter;    
   public static int imageHeight;   
   public static int imageWidth;    
   /**
    * Quadrant index 0 to 3, numbered as quadrant() numbers them; writing it directly does not
    * refresh the bound fields, because only the static block and advanceState call loadCurrentRow.
    */
   public static short state = 0;
   private static final int[][] quadrantRows = new int[4][8];
   private static int[] latitudeSteps;

   static {
      quadrantRows[0] = makeInitialRow();
      quadrantRows[1] = makeRow1();
      quadrantRows[2] = makeRow2();
      quadrantRows[3] = makeRow3();
      loadCurrentRow();
      latitudeSteps = new int[]{0, 55828386, 78975235, 96751469, 111750144, 124975362, 136941941, 147955624, 158215565,
         167860060, 176989775, 185680684, 193991798, 201970032, 209653415, 217073282, 224255812, 231223145,
         237994202, 244585305, 251010651, 257282678, 263412358, 269409425, 275282565, 281039566, 286687442,
         292232539, 297680617, 303036926, 308306266, 313493040, 318601297, 323634770, 328596913, 333490927,
         338319782, 343086247, 347792902, 352442158, 357036275, 361577367, 366067425, 370508317, 374901807,
         379249556, 383553135, 387814028, 392033643, 396213311, 400354299, 404457809, 408524985, 412556914,
         416554636, 420519138, 424451366, 428352223, 432222571, 436063237, 439875012, 443658654, 447414891,
         451144420, 454847912, 458526011, 462179338, 465808487, 469414033, 472996529, 476556509, 480094486,
         483610956, 487106399, 490581276, 494036035, 497471108, 500886913, 504283854, 507662324, 511022701,
         514365354, 517690637, 520998898, 524290470, 527565679, 530824841, 534068262, 537296241, 540509067,
         543707020, 546890375, 550059399, 553214349, 556355479, 559483034, 562597252, 565698367, 568786607,
         571862191, 574925337, 577976254, 581015149, 584042220, 587057665, 590061673, 593054432, 596036123,
         599006925, 601967012, 604916553, 607855715, 610784660, 613703548, 616612533, 619511769, 622401404,
         625281585, 628152453, 631014150, 633866811, 636710571, 639545562, 642371913, 645189750, 647999197,
         650800376, 653593405, 656378402, 659155481, 661924756, 664686336, 667440330, 670186845, 672925985,
         675657853, 678382549, 681100174, 683810824, 686514594, 689211580, 691901874, 694585566, 697262747,
         699933503, 702597921, 705256087, 707908085, 710553996, 713193902, 715827882, 718456016, 721078380,
         723695050, 726306103, 728911611, 731511647, 734106283, 736695591, 739279638, 741858494, 744432228,
         747000904, 749564589, 752123349, 754677246, 757226344, 759770705, 762310391, 764845461, 767375977,
         769901996, 772423577, 774940777, 777453654, 779962262, 782466658, 784966896, 787463030, 789955113,
         792443197, 794927336, 797407579, 799883978, 802356584, 804825445, 807290611, 809752130, 812210049,
         814664418, 817115281, 819562687, 822006679, 824447305, 826884608, 829318633, 831749425, 834177026,
         836601479, 839022827, 841441113, 843856377, 846268662, 848678009, 851084457, 853488047, 855888819,
         858286811, 860682064, 863074616, 865464505, 867851770, 870236447, 872618574, 874998188, 877375327,
         879750025, 882122320, 884492246, 886859841, 889225138, 891588172, 893948979, 896307592, 898664047,
         901018375, 903370612, 905720791, 908068944, 910415104, 912759305, 915101578, 917441956, 919780471,
         922117154, 924452037, 926785151, 929116528, 931446198, 933774192, 936100541, 938425275, 940748424,
         943070018, 945390088, 947708662, 950025770, 952341442, 954655707, 956968594, 959280131, 961590348,
         963899273, 966206935, 968513361, 970818581, 973122621, 975425511, 977727278, 980027949, 982327553,
         984626116, 986923666, 989220231, 991515837, 993810511, 996104282, 998397174, 1000689216, 1002980433,
         1005270853, 1007560501, 1009849405, 1012137591, 1014425085, 1016711913, 1018998102, 1021283677,
         1023568665, 1025853091, 1028136981, 1030420362, 1032703259, 1034985697, 1037267703, 1039549303,
         1041830521, 1044111383, 1046391916, 1048672144, 1050952093, 1053231788, 1055511255, 1057790519,
         1060069606, 1062348541, 1064627350, 1066906057, 1069184688, 1071463268, 1073741823};
   }

   /**
    * Zero counts as non-negative: (0, 0) gives 0, (0, -1) gives 1, (-1, -1) gives 2 and (-1, 0)
    * gives 3, the same numbering the four rows use for their bounds.
    */
   public static final short quadrant(int x, int y) {
      return (short)((x >= 0) ? ((y >= 0) ? 0 : 1) : ((y >= 0) ? 3 : 2));
   }

   // Returns -1 while the point stays inside the current bounds; otherwise switches state and reloads the bounds.
   public static final int advanceState(int x, int y) {
      // The test is strict, so a point on a boundary line falls through, is re-evaluated and
      // reloads the row, returning the state even when it does not change: in state 0, (0, 10)
      // stays 0 and returns 0.
      if (x > xMin && x < xMax && y > yMin && y < yMax) {
         return -1;
      }
      switch (state) {
         case 0:
            // Within the current x range only the sign of y decides: in state 0, (5, -3) moves to
            // state 1.
            if (x >= xMin && x <= xMax) {
               if (y <= 0) {
                  state = 1;
               } else {
                  state = 0;
               }
            } else if (x > xMin && x < xMax) {
               break;
            } else {
               // Outside the x range the new state is one of the two rows on the opposite x side,
               // chosen by y.
               if (y <= 0) {
                  state = 2;
               } else {
                  state = 3;
               }
            }
            break;
         case 1:
            if (x >= xMin && x <= xMax) {
               if (y >= 0) {
                  state = 0;
               } else {
                  state = 1;
               }
            } else if (x > xMin && x < xMax) {
               break;
            } else {
               if (y <= 0) {
                  state = 2;
               } else {
                  state = 3;
               }
            }
            break;
         case 2:
            if (x >= xMin && x <= xMax) {
               if (y >= 0) {
                  state = 3;
               } else {
                  state = 2;
               }
            } else if (x > xMin && x < xMax) {
               break;
            } else {
               if (y <= 0) {
                  state = 1;
               } else {
                  state = 0;
               }
            }
            break;
         case 3:
            if (x >= xMin && x <= xMax) {
               if (y <= 0) {
                  state = 2;
               } else {
                  state = 3;
               }
            } else if (x > xMin && x < xMax) {
               break;
            } else {
               if (y <= 0) {
                  state = 1;
               } else {
                  state = 0;
               }
            }
            break;
      }
      loadCurrentRow();
      return state;
   }

   private static void loadCurrentRow() {
      xMax = quadrantRows[state][0];
      xMin = quadrantRows[state][1];
      yMax = quadrantRows[state][2];
      yMin = quadrantRows[state][3];
      xOuter = quadrantRows[state][4];
      yOuter = quadrantRows[state][5];
      imageHeight = quadrantRows[state][6];
      imageWidth = quadrantRows[state][7];
   }

   /**
    * Row 0 covers x from 0 to 1073741823 and y from 0 to Integer.MAX_VALUE; the other rows take
    * the negative halves, and all four use 152 and 304 for the image sizes.
    */
   private static int[] makeInitialRow() {
      int[] r = new int[8];
      r[0] = 1073741823;
      r[1] = 0;
      r[2] = Integer.MAX_VALUE;
      r[3] = 0;
      r[4] = 1073741823;
      r[5] = Integer.MAX_VALUE;
      r[6] = 152;
      r[7] = 304;
      return r;
   }

   private static int[] makeRow1() {
      int[] r = new int[8];
      r[0] = 1073741823;
      r[1] = 0;
      r[2] = 0;
      r[3] = -2147483647;
      r[4] = 1073741823;
      r[5] = Math.abs(-2147483647);
      r[6] = 152;
      r[7] = 304;
      return r;
   }

   private static int[] makeRow2() {
      int[] r = new int[8];
      r[0] = 0;
      r[1] = -1073741824;
      r[2] = 0;
      r[3] = -2147483647;
      r[4] = Math.abs(-1073741824);
      r[5] = Math.abs(-2147483647);
      r[6] = 152;
      r[7] = 304;
      return r;
   }

   private static int[] makeRow3() {
      int[] r = new int[8];
      r[0] = 0;
      r[1] = -1073741824;
      r[2] = Integer.MAX_VALUE;
      r[3] = 0;
      r[4] = Math.abs(-1073741824);
      r[5] = Integer.MAX_VALUE;
      r[6] = 152;
      r[7] = 304;
      return r;
   }

   /**
    * Returns the shared array itself, so writes through it change the row the next loadCurrentRow
    * copies; s outside 0 to 3 throws ArrayIndexOutOfBoundsException.
    */
   public static final int[] getRow(short s) {
      return quadrantRows[s];
   }

   // Searches the table outward from its middle entry.
   public static final short tileWidthAt(int v) {
      // The upper branch stops at the last entry below v and the lower branch at the last entry at
      // or below v, so a v equal to an entry above index 150 counts from the entry before it.
      // Example: v = 100000000 lies between entries 3 and 4, so i ends at 3 and the result is 297.
      int i = 150;
      if (latitudeSteps[i] < v) {
         // i never passes 299, so the smallest result is 1, even for v above every entry.
         while (i < 299 && latitudeSteps[i + 1] < v) {
            i++;
         }
      } else {
         // For v below the first entry the loop runs down to -1 and the result is 301.
         while (i >= 0 && latitudeSteps[i] > v) {
            i--;
         }
      }
      return (short)(300 - i);
   }

   public static final int tileIndex(byte lvl, int v) {
      if (lvl >= 6) return state;
      // Example: level 1 with v = 300000 gives 300000 / 135000 = 2. A negative lvl throws
      // ArrayIndexOutOfBoundsException here.
      int q = v / limits[lvl];
      // Integer division truncates toward zero, so a negative v with a remainder is stepped down
      // once: v = -1 at level 0 gives 0, then -1; v = -37500 gives -1 and stays.
      if (v % limits[lvl] < 0) {
         q--;
      }
      return q;
   }

   public static final long tileKey(long a, long b, byte c) {
      // a is placed from bit 40 and b from bit 8, so b overlaps a once it reaches 2^32. c is a
      // signed byte, so a negative c lowers the b bits. Example: a = 1, b = 2, c = 3 gives
      // 1099511627776 + 512 + 3 = 1099511628291.
      return (a << 40) + (b << 8) + c;
   }
}
