/*
 * Static scale helpers for the map. After loadZoomLevels installs a zoom table, stepsToIndex and
 * stepsFromIndex count steps across a level's X or Y range, and scaleFromOffset turns an offset
 * into steps at a given level. findIndex maps a value onto a 201-entry ascending table, and
 * tileKey packs three ids into one long. The class also holds four fixed eight-entry tables and a
 * data source.
 */
package unnamed;

public final class MapScale
{
   // The world level: MapProjection's tile levels are 0 to 5. loadZoomLevels would replace it with the
   // level count of a loaded zoom table.
   public static byte scaleIndex = 6;
   /**
    * Null until loadZoomLevels runs. The step methods check it first.
    */
   public static ZoomLevels zoomLevels;
   /**
    * Divisor for every span and offset below, taken from the zoom table's pixelSize.
    */
   public static short scaleStep;
   public static short offset=0;

   /**
    * Built at class load from the four builders below.
    */
   private static final int[][] thresholdTables={buildFirstTable(),buildSecondTable(),buildThirdTable(),buildFourthTable()};

   /**
    * Must run before stepsToIndex and stepsFromIndex, which return -1 while zoomLevels is null. The
    * casts keep only 16 bits of pixelSize and 8 bits of the level count.
    */
   public static final void loadZoomLevels(ZoomLevels levels){
      scaleStep=(short)levels.pixelSize;
      scaleIndex=(byte)levels.getLevelCount();
      zoomLevels=levels;
   }

   /**
    * In every table the fifth and sixth entries are the magnitudes of the one nonzero value in
    * entries 0-1 and in entries 2-3. The last two entries are the same in all four tables.
    */
   private static int[] buildFirstTable(){
      return new int[]{0x3FFFFFFF, 0, 0x7FFFFFFF, 0, 0x3FFFFFFF, 0x7FFFFFFF, 0x98, 0x130};
   }

   private static int[] buildSecondTable(){
      return new int[]{0x3FFFFFFF, 0, 0, -0x7FFFFFFF, 0x3FFFFFFF, Math.abs(-0x7FFFFFFF), 0x98, 0x130};
   }

   private static int[] buildThirdTable(){
      return new int[]{0, -0x40000000, 0, -0x7FFFFFFF, Math.abs(-0x40000000), Math.abs(-0x7FFFFFFF), 0x98, 0x130};
   }

   private static int[] buildFourthTable(){
      return new int[]{0, -0x40000000, 0x7FFFFFFF, 0, Math.abs(-0x40000000), 0x7FFFFFFF, 0x98, 0x130};
   }

   public static final short findIndex(int mapMagnification,boolean debug){
      // Without the flag, the lookup is skipped and scaleStep is returned as it is.
      if (!debug)return scaleStep;

      // Walks distanceTable from its middle entry towards the given value
      int i=100;

      // Climbing stops at 199, so the result is at least 1. Descending reaches -1 only for a
      // negative value, which gives 201. Example: a value between entries 120 and 121 stops at 120
      // and returns 80, and a value equal to entry 100 returns 100.
      if(distanceTable[i]<mapMagnification){
         while(i<199&&distanceTable[i+1]<mapMagnification)++i;}
      else
         while(i>=0&&distanceTable[i]>mapMagnification)--i;

      return (short)(200-i);
   }

   private static int[] distanceTable=new int[]{
      0,//0
      68385041,//1
      96751469,//2
      118545476,//3
      136941941,//4
      153170084,//5
      167860060,//6
      181386062,//7
      193991798,//8
      205846485,//9

      217073282,//10
      227765128,//11
      237994202,//12
      247817883,//13
      257282678,//14
      266426902,//15
      275282565,//16
      283876733,//17
      292232539,//18
      300369933,//19

      308306266,//20
      316056743,//21
      323634770,//22
      331052245,//23
      338319782,//24
      345446896,//25
      352442158,//26
      359313322,//27
      366067425,//28
      372710881,//29

      379249556,//30
      385688828,//31
      392033643,//32
      398288564,//33
      404457809,//34
      410545289,//35
      416554636,//36
      422489229,//37
      428352223,//38
      434146564,//39

      439875012,//40
      445540154,//41
      451144420,//42
      456690097,//43
      462179338,//44
      467614175,//45
      472996529,//46
      478328216,//47
      483610956,//48
      488846380,//49

      494036035,//50
      499181393,//51
      504283854,//52
      509344751,//53
      514365354,//54
      519346874,//55
      524290470,//56
      529197247,//57
      534068262,//58
      538904530,//59

      543707020,//60
      548476662,//61
      553214349,//62
      557920938,//63
      562597252,//64
      567244083,//65
      571862191,//66
      576452311,//67
      581015149,//68
      585551384,//69

      590061673,//70
      594546650,//71
      599006925,//72
      603443090,//73
      607855715,//74
      612245351,//75
      616612533,//76
      620957778,//77
      625281585,//78
      629584439,//79

      633866811,//80
      638129155,//81
      642371913,//82
      646595515,//83
      650800376,//84
      654986900,//85
      659155481,//86
      663306501,//87
      667440330,//88
      671557330,//89

      675657853,//90
      679742239,//91
      683810824,//92
      687863930,//93
      691901874,//94
      695924965,//95
      699933503,//96
      703927781,//97
      707908085,//98
      711874694,//99

      715827882,//100
      719767914,//101
      723695050,//102
      727609545,//103
      731511647,//104
      735401599,//105
      739279638,//106
      743145997,//107
      747000904,//108
      750844581,//109

      754677246,//110
      758499113,//111
      762310391,//112
      766111285,//113
      769901996,//114
      773682721,//115
      777453654,//116
      781214983,//117
      784966896,//118
      788709574,//119

      792443197,//120
      796167941,//121
      799883978,//122
      803591479,//123
      807290611,//124
      810981536,//125
      814664418,//126
      818339414,//127
      822006679,//128
      825666369,//129

      829318633,//130
      832963621,//131
      836601479,//132
      840232350,//133
      843856377,//134
      847473700,//135
      851084457,//136
      854688782,//137
      858286811,//138
      861878676,//139

      865464505,//140
      869044429,//141
      872618574,//142
      876187065,//143
      879750025,//144
      883307577,//145
      886859841,//146
      890406935,//147
      893948979,//148
      897486087,//149

      901018375,//150
      904545957,//151
      908068944,//152
      911587448,//153
      915101578,//154
      918611444,//155
      922117154,//156
      925618813,//157
      929116528,//158
      932610403,//159

      936100541,//160
      939587045,//161
      943070018,//162
      946549560,//163
      950025770,//164
      953498749,//165
      956968594,//166
      960435403,//167
      963899273,//168
      967360300,//169

      970818581,//170
      974274208,//171
      977727278,//172
      981177883,//173
      984626116,//174
      988072070,//175
      991515837,//176
      994957508,//177
      998397174,//178
      1001834926,//179

      1005270853,//180
      1008705045,//181
      1012137591,//182
      1015568581,//183
      1018998102,//184
      1022426243,//185
      1025853091,//186
      1029278734,//187
      1032703259,//188
      1036126753,//189

      1039549303,//190
      1042970995,//191
      1046391916,//192
      1049812152,//193
      1053231788,//194
      1056650911,//195
      1060069606,//196
      1063487960,//197
      1066906057,//198
      1070323983,//199

      1073741823//200
   };

   /**
    * Levels are counted from the far end, so scale 0 reads the last level. At scaleIndex the fixed
    * 2 is returned without touching zoomLevels. The +1 counts both ends of the span: a span of 1000
    * with scaleStep 100 gives 11.
    */
   public static final int stepsToIndex(int scale){
      if (zoomLevels == null) return -1;
      if (scale == scaleIndex) return 2;
      return (zoomLevels.getMaxX(zoomLevels.getLevelCount() - scale - 1) -
              zoomLevels.getMinX(zoomLevels.getLevelCount() - 1 - scale)) / scaleStep + 1;
   }

   /**
    * Same as stepsToIndex, over the level's Y range.
    */
   public static final int stepsFromIndex(int scale){
      if (zoomLevels == null) return -1;
      if (scale == scaleIndex)
         return 2;
      return (zoomLevels.getMaxY(zoomLevels.getLevelCount() - 1 - scale) -
              zoomLevels.getMinY(zoomLevels.getLevelCount() - 1 - scale)) / scaleStep + 1;
   }

   public static final int scaleFromOffset(byte scale,int offset,boolean fromIndex) {
      // At or beyond the world level only the sign survives: -1 for a negative offset, else 0.
      if (scale >= scaleIndex) {
         return offset < 0 ? -1 : 0;
      }
      // The ratio of level-0 steps to this level's steps is an integer division, taken before the
      // offset is divided. Example: 41 and 11 steps give 3, so an offset of 600 with scaleStep 100
      // gives 600/3/100=2.
      int result;
      // Rounded down, so -250 over 100 gives -3 and -200 over 100 stays -2.
      if (fromIndex)
         result=(int) Math.floor((float) offset / (stepsFromIndex(0)/stepsFromIndex(scale)) / scaleStep);
      else
         result=(int) Math.floor((float) offset / (stepsToIndex(0)/stepsToIndex(scale)) / scaleStep);
      return result;
   }

   public static final long tileKey(long layerId,long columnId,byte rowId){
      // Shift binds looser than addition, so the layer moves up 40 bits, the column moves up 8
      // bits and the row fills the low byte.
      return (layerId << 32 + 8) + (columnId << 8) + rowId;
   }

   public static Language dataSource;
   public static final void setDataSource(Language language){
      dataSource=language;
   }
}
