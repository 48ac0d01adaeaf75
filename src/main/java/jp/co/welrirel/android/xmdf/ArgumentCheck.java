package jp.co.welrirel.android.xmdf;

/**
 * Validation helper shared by the model classes; every check either returns normally or throws
 * IllegalArgumentException with the same fixed message, so callers cannot tell which bound failed.
 */
public class ArgumentCheck {

    private static final String ERR_MESSAGE = "Out of Bound !";
    private static ArgumentCheck mInstance;

    /**
     * unsigned short値 最小値
     */
    public static final int UNSIGNED_SHORT_MIN = 0;

    /**
     * unsigned short値 最大値
     */
    public static final int UNSIGNED_SHORT_MAX = 65535;

    /**
     * unsigned long値 最小値
     */
    public static final long UNSIGNED_LONG_MIN = 0;

    /**
     * unsigned long値 最大値
     */
    public static final long UNSIGNED_LONG_MAX = 4294967295L;

    /**
     * コンストラクタ.
     */
    public ArgumentCheck() {
        super();
    }

    /**
     * flagがbit_flagのいずれかの値のビットを全て含んでいるかを調べる.
     * 
     * @param flag int
     * @param bit_flag int []
     * @exception IllegalArgumentException 不正な値を指定した場合に発生する。
     */    
    public void checkflag(int flag, int[] bit_flag) {
        // Passes if at least one entry of bit_flag is fully contained in flag; an empty bit_flag
        // array therefore always throws.
        boolean error = true;

        int countFlag = bit_flag.length;
        for (int iCount = 0; iCount != countFlag;  iCount++) {
            int tmp = bit_flag[iCount];

            // A zero entry in bit_flag always matches, because flag & 0 == 0, so including 0 makes
            // any flag pass.
            if ((flag & tmp) == tmp) {
                error = false;
            }
        }

        if (error) {
            throw new IllegalArgumentException(ERR_MESSAGE);
        }
    }

    /**
     * flagの各値がbit_flagのいずれかの値のビットを全て含んでいるかを調べる.
     * 
     * @param flag short []
     * @param bit_flag int []
     * @exception IllegalArgumentException 不正な値を指定した場合に発生する。
     */    
    public void checkflag(short[] flag, int[] bit_flag) {
        // Every element of flag must match at least one entry of bit_flag; an empty flag array
        // always passes.
        boolean error = false;

        for (int iOuter = 0; iOuter != flag.length; iOuter++) {
            int setFlag = 0;
            for (int iInner = 0; iInner != bit_flag.length; ++iInner) {
                // The short is sign-extended before the mask, so a negative value such as -1
                // carries all upper bits and matches any mask.
                short tmp = flag[iOuter];
                int b_flag = bit_flag[iInner];

                if ((tmp & b_flag) == b_flag) {
                    setFlag += 1;
                }
            }
            if (setFlag == 0) {
                error = true;
                // はじめて条件を満たさない値が見つかった時点で比較は打ち切る
                break;
            }
        }

        if (error) {
            throw new IllegalArgumentException(ERR_MESSAGE);
        }
    }

    /**
     * minからmaxの範囲内かどうかを調べる.
     * 
     * @param min int
     * @param max int
     * @param value int 調べる値
     * @exception IllegalArgumentException 不正な値を指定した場合に発生する。
     */
    public void check(int min, int max, int value) {
        // Both bounds are inclusive; check(0, 65535, 65535) passes and 65536 throws.
        if (value < min || value > max) {
            throw new IllegalArgumentException(ERR_MESSAGE);
        }
    }
    
    /**
     * minからmaxの範囲内かどうかを調べる.
     * 
     * @param min int
     * @param max int
     * @param values int []
     * @exception IllegalArgumentException 不正な値を指定した場合に発生する。
     */
    public  void check(int min, int max, int[] values) {
        // An empty array passes; a null array throws NullPointerException rather than
        // IllegalArgumentException.
        int countValues = values.length;
        for (int iCount = 0; iCount != countValues;  iCount++) {
            int value = values[iCount];
            if (value < min || value > max) {
                throw new IllegalArgumentException(ERR_MESSAGE);
            }
        }           
    }
    
    /**
     * minからmaxの範囲内かどうかを調べる.
     * @param min long
     * @param max long
     * @param value long
     * @exception IllegalArgumentException 不正な値を指定した場合に発生する。
     */
    
    public  void check(long min, long max, long value) {
        // Used with UNSIGNED_LONG_MAX to keep a long value inside the 32-bit unsigned range 0 to
        // 4294967295.
        if (value < min || value > max) {
            throw new IllegalArgumentException(ERR_MESSAGE);
        }
    }
    
    /**
     * minからmaxの範囲内かどうかを調べる.
     * @param min long
     * @param max long
     * @param value long []
     * @exception IllegalArgumentException 不正な値を指定した場合に発生する。
     */    
    public  void check(long min, long max, long[] value) {
        // Stops at the first out-of-range element; earlier elements are not reported.
        int countValues = value.length;
        for (int iCount = 0; iCount != countValues; ++iCount) {
            long chkVal = value[iCount];
            if (chkVal < min || chkVal > max) {
                throw new IllegalArgumentException(ERR_MESSAGE);
            }
        }
    }
    
    /**
     * チェック対象の文字列のNullチェック、および文字列長が最小値未満
     * もしくは、最大値超えかどうかを調べる.
     * 
     * @param min int チェック対象の最小長
     * @param max int チェック対象の最大長
     * @param value チェック対象の文字列
     * @exception IllegalArgumentException 不正な値を指定した場合に発生する。
     */
     public  void check(int min, int max, String value) {
        // The null test comes first so that length() is never called on null and null maps to the
        // same exception as a bad length.
        if (value == null) {
            throw new IllegalArgumentException(ERR_MESSAGE);
        }
        
        int valueLen = value.length();
        // Length is counted in UTF-16 chars, so a character outside the BMP counts as 2.
        if (valueLen < min || valueLen > max) {
            throw new IllegalArgumentException(ERR_MESSAGE);
        }
    }

     /**
      * Singletonインスタンスを返す.
      * @return             Singletonインスタンス
      */
     public static ArgumentCheck getInstance() {
         // Lazy creation is unsynchronized; two threads can each build an instance, which is
         // harmless only because the class keeps no state.
         if (mInstance == null) {
             mInstance = new ArgumentCheck();
         }
         return mInstance;
     }

     /**
      * 指定した配列の数を調べる.
      * count == rectcountとなるかを調べる
      * @param count 期待される数
      * @param rectcount 結果
      * @return            true
      * @exception IllegalArgumentException 不正な値を指定した場合に発生する。
      * 
      */   
     
     public boolean checkCount(int count, int rectcount) {    
    	
    	 // Either throws or returns true; the return value never carries false.
    	 if (count != rectcount) {
    		 
             throw new IllegalArgumentException(ERR_MESSAGE);
    		 
    	 }
    	 
    	 return true;
    	 
     }

     /**
      * 番号が適正かを調べる.
      * count > index かつ index >= 0となるかを調べる
      * @param count フローの数
      * @param index チェックする番号
      * @return            true
      * @exception IllegalArgumentException 不正な値を指定した場合に発生する。
      * 
      */ 
     
     public boolean checkCountFn(int count, int index) {

    	 if (index < 0) {
    		 
             throw new IllegalArgumentException(ERR_MESSAGE);
    		 
    	 }
    	 // Together with the index < 0 test this accepts 0 <= index < count; with count 3, indexes
    	 // 0 to 2 pass. A count of 0 or less rejects every index.
    	 if((count - 1) < index) {
             throw new IllegalArgumentException(ERR_MESSAGE);
    	 }
    	 			
    	 return true;
    	 
     }

     /**
      * 決まった値に当てはまるかを調べる.
      * 
      * @param value int
      * @param define int []
      * @exception IllegalArgumentException 不正な値を指定した場合に発生する。
      */     
     
     public  void checkdefineFlag(int value, int[] define) {
         // Passes only when value equals one of the entries; duplicates are harmless and an empty
         // define array always throws.
         boolean error = true;
         
         int countFlag = define.length;
         for (int iCount = 0; iCount != countFlag;  iCount++) {
             int tmp = define[iCount];
             if (tmp == value) {
                 error = false;
             }
         }
        
         if (error) {
             throw new IllegalArgumentException(ERR_MESSAGE);
         }
     }
}
