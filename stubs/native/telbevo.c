/*
 * Stand-in for libtelbevo, the native XMDF rendering engine of the viewer (jp.co.welrirel.android.xmdf).
 * The engine itself is not rebuilt: this plain library only holds every JNI_* function that the
 * Java classes declare (114 native methods), so that System.loadLibrary("telbevo") succeeds and the
 * viewer's own Java code runs. Each function does nothing and returns a neutral value (0, false,
 * or, where it returns an object, an object of its declared class with neutral fields, made through
 * JNI); no book content is parsed or drawn. Once a book is opened (until it is closed) the engine
 * reports it shown: status 1 with the body flow active, as the viewer's Java code expects of an
 * open book. It keeps the least state of a book that lets the viewer's page turns and search run:
 * the bytes of the file the viewer opens, cut into pages of PAGE_BYTES bytes, and the page shown,
 * which page keys, jumps and bookmarks move and the rate and bookmark report; each page shown is
 * reported drawn (nothing drawn) to the image update listener. The body search looks for the
 * keyword's UTF-8 bytes in the book's bytes and shows the page of the hit (status 11 while the
 * search is on). The page's bookmarks are its head and tail; the user marks set on the book are kept,
 * and the one on the page shown is given back with its text from the book's bytes. In select mode
 * (status 6) the characters from the press to the release are the selection, the page's bytes
 * standing in a grid of 16 by 16 over the window; it is told to the key listener as a character
 * select event with its text. Built by the Maven build with gcc into target/native/libtelbevo.so.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* whether a book is open (JNI_open until JNI_close) */
static int bookOpen;

/* the open book's bytes, its pages and the page shown */
#define PAGE_BYTES 256
static char *text;
static long textLength;
static long pageCount, page;
/* whether the body search is on (JNI_startSearchBody until the clear key), and its last hit */
static int searching;
static long hit;
/* the listener that the engine tells of each page drawn (handed to JNI_setActiveObject) */
static jobject drawListener;
/* the listener that the engine tells of a selection made (handed to JNI_setActiveObject) */
static jobject keyListener;
/* the window's size; whether a selection is being made (JNI_startSelectMode until the clear key), and
 * where it was pressed */
static long windowWidth, windowHeight;
static int selecting;
static long selectFrom;
/* the user marks set on the open book (JNI_setUserMark until cleared): flow index, first and last offset */
#define MAX_MARKS 64
static long marks[MAX_MARKS][3];
static int markCount;

/* An object of class name with neutral fields: made by its constructor without arguments where it
 * has one, else with every field zero, false or null. */
static jobject neutral(JNIEnv *env, const char *name)
{
    jclass cls = (*env)->FindClass(env, name);
    jmethodID init;
    if (cls == NULL) return NULL;
    init = (*env)->GetMethodID(env, cls, "<init>", "()V");
    if (init == NULL) {
        (*env)->ExceptionClear(env);
        return (*env)->AllocObject(env, cls);
    }
    return (*env)->NewObject(env, cls, init);
}

/* Shows page to (drawing nothing) and tells the listener it is drawn; false where there is no such page. */
static jboolean showPage(JNIEnv *env, long to)
{
    jclass cls;
    if (!bookOpen || to < 0 || to >= pageCount) return JNI_FALSE;
    page = to;
    if (drawListener != NULL) {
        cls = (*env)->GetObjectClass(env, drawListener);
        (*env)->CallIntMethod(env, drawListener, (*env)->GetMethodID(env, cls, "start", "()I"));
        (*env)->CallIntMethod(env, drawListener, (*env)->GetMethodID(env, cls, "completed", "()I"));
    }
    return JNI_TRUE;
}

/* The bookmark of the page shown: the offset of its first byte. */
static jobject pageMark(JNIEnv *env)
{
    jobject mark = neutral(env, "jp/co/welrirel/android/xmdf/BookMark");
    if (bookOpen) (*env)->SetLongField(env, mark, (*env)->GetFieldID(env,
            (*env)->GetObjectClass(env, mark), "offset", "J"), (jlong) (page * PAGE_BYTES));
    return mark;
}

/* The text of the book's bytes from offset start to end (both in), as the engine gives a span's text. */
static jstring spanText(JNIEnv *env, long start, long end)
{
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jbyteArray bytes;
    if (start < 0) start = 0;
    if (end >= textLength) end = textLength - 1;
    bytes = (*env)->NewByteArray(env, end >= start ? (jsize) (end - start + 1) : 0);
    if (end >= start) (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) (end - start + 1), (const jbyte *) text + start);
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V"),
            bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

/* The first byte of the character at a point: nothing is drawn, so the page's bytes stand in a grid
 * of 16 rows of 16 over the window. */
static long offsetAt(int x, int y)
{
    long col = windowWidth > 0 ? x * 16L / windowWidth : 0, row = windowHeight > 0 ? y * 16L / windowHeight : 0;
    long at = page * PAGE_BYTES + (row < 0 ? 0 : row > 15 ? 15 : row) * 16 + (col < 0 ? 0 : col > 15 ? 15 : col);
    if (at >= textLength) at = textLength - 1;
    while (at > 0 && (text[at] & 0xC0) == 0x80) at--;
    return at;
}

/* The cell of the grid that holds an offset of the page shown. */
static jobject cellRect(JNIEnv *env, long at)
{
    jclass cls = (*env)->FindClass(env, "android/graphics/Rect");
    long cell = at - page * PAGE_BYTES, w = windowWidth / 16, h = windowHeight / 16;
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(IIII)V"),
            (jint) (cell % 16 * w), (jint) (cell / 16 * h), (jint) (cell % 16 * w + w), (jint) (cell / 16 * h + h));
}

/* A long field of a mark info. */
static long markField(JNIEnv *env, jobject mi, const char *name)
{
    return (long) (*env)->GetLongField(env, mi, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, mi), name, "J"));
}

/* The page a bookmark points at, or -1. */
static long markPage(JNIEnv *env, jobject mark)
{
    jlong offset;
    if (mark == NULL) return -1;
    offset = (*env)->GetLongField(env, mark, (*env)->GetFieldID(env,
            (*env)->GetObjectClass(env, mark), "offset", "J"));
    return offset >= 0 && offset < textLength ? (long) (offset / PAGE_BYTES) : -1;
}

/* jp.co.welrirel.android.xmdf.BookView */
JNIEXPORT jlong JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1initialize(JNIEnv *env, jobject self)
{ return 0; }
JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1close(JNIEnv *env, jobject self)
{
    jobject mark = pageMark(env);
    bookOpen = 0;
    searching = 0;
    selecting = 0;
    markCount = 0;
    free(text);
    text = NULL;
    textLength = 0;
    return mark;
}
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1finalize(JNIEnv *env, jobject self)
{ }
JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1searchIndex(JNIEnv *env, jobject self, jstring index, jint kind)
{ return JNI_FALSE; }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1drawCacheOutput(JNIEnv *env, jobject self, jobject cvs, jint x, jint y, jint w, jint h, jint mode)
{ }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1jumpDots(JNIEnv *env, jobject self, jint keyCount)
{ }
JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getDrawableDotsInfo(JNIEnv *env, jobject self, jint offset, jint keyCount, jintArray result, jbooleanArray canDrawOver)
{ return 0; }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getFileData(JNIEnv *env, jobject self, jstring strDstDir, jint bookInfoAndAfterTag)
{ }
JNIEXPORT jlong JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getIndexNum(JNIEnv *env, jobject self)
{ return 0; }
JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getIndexInfo(JNIEnv *env, jobject self, jlong index)
{ return neutral(env, "jp/co/welrirel/android/xmdf/BookMark"); }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1open(JNIEnv *env, jobject self, jstring strFilePath, jstring strContentsPassword, jobject bookMark, jobject rf, jobject checkBounds, jobject rect, jint ituServer, jint mode)
{
    /* the book's bytes, and the page of its bookmark (else the first) */
    const char *path = (*env)->GetStringUTFChars(env, strFilePath, NULL);
    FILE *file = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, strFilePath, path);
    free(text);
    text = NULL;
    textLength = 0;
    if (file != NULL) {
        fseek(file, 0, SEEK_END);
        textLength = ftell(file);
        rewind(file);
        text = malloc(textLength > 0 ? textLength : 1);
        textLength = (long) fread(text, 1, textLength, file);
        fclose(file);
    }
    pageCount = textLength > 0 ? (textLength + PAGE_BYTES - 1) / PAGE_BYTES : 1;
    bookOpen = 1;
    searching = 0;
    markCount = 0;
    page = markPage(env, bookMark);
    showPage(env, page >= 0 ? page : 0);
}
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1openBookInfo(JNIEnv *env, jobject self, jobject rect)
{ }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1openTableOfContents(JNIEnv *env, jobject self, jobject rect)
{ }
JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1searchBodyNextPrev(JNIEnv *env, jobject self, jstring searchword, jboolean jumpBtnPrs, jint range)
{
    /* the next (or previous) place of the word after (before) the last hit or the page shown */
    const char *word = (*env)->GetStringUTFChars(env, searchword, NULL);
    long length = (long) strlen(word), at, found = -1;
    if (searching && length > 0) {
        if (jumpBtnPrs) {
            for (at = hit >= 0 ? hit + 1 : page * PAGE_BYTES; found < 0 && at + length <= textLength; at++)
                if (memcmp(text + at, word, length) == 0) found = at;
        } else {
            for (at = (hit >= 0 ? hit : (page + 1) * PAGE_BYTES) - 1; found < 0 && at >= 0; at--)
                if (at + length <= textLength && memcmp(text + at, word, length) == 0) found = at;
        }
    }
    (*env)->ReleaseStringUTFChars(env, searchword, word);
    if (found < 0) return JNI_FALSE;
    hit = found;
    return showPage(env, found / PAGE_BYTES);
}
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1setSearchListRect(JNIEnv *env, jobject self, jint range)
{ }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1startSearchBody(JNIEnv *env, jobject self)
{ searching = bookOpen; hit = -1; }
JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getAllCellCount(JNIEnv *env, jobject self)
{ return 0; }
JNIEXPORT jobjectArray JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getPageBookmark(JNIEnv *env, jobject self)
{
    /* the page's bookmarks, as the engine gives them: the head and the tail of the page shown */
    jclass cls = (*env)->FindClass(env, "jp/co/welrirel/android/xmdf/BookMark");
    jobjectArray both = (*env)->NewObjectArray(env, 2, cls, NULL);
    jobject tail = pageMark(env);
    long last = (page + 1) * PAGE_BYTES < textLength ? (page + 1) * PAGE_BYTES - 1 : textLength - 1;
    if (bookOpen) (*env)->SetLongField(env, tail, (*env)->GetFieldID(env, cls, "offset", "J"), (jlong) last);
    (*env)->SetObjectArrayElement(env, both, 0, pageMark(env));
    (*env)->SetObjectArrayElement(env, both, 1, tail);
    return both;
}
JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getImage(JNIEnv *env, jobject self, jint type_id, jint input_id)
{
    /* a blank 1x1 image */
    jclass bitmap = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass config = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    jobject argb = (*env)->GetStaticObjectField(env, config,
            (*env)->GetStaticFieldID(env, config, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    return (*env)->CallStaticObjectMethod(env, bitmap, (*env)->GetStaticMethodID(env, bitmap, "createBitmap",
            "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"), 1, 1, argb);
}
JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getCharSleMode(JNIEnv *env, jobject self)
{ return 0; }
JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getBookMark(JNIEnv *env, jobject self)
{ return pageMark(env); }
JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getFocusedEventKind(JNIEnv *env, jobject self)
{ return 0; }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1startSelectMode(JNIEnv *env, jobject self, jint type, jint bbb)
{ selecting = bookOpen; selectFrom = -1; }
JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getCurrentCellNumber(JNIEnv *env, jobject self)
{ return 0; }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1moveNextWord(JNIEnv *env, jobject self)
{ }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1setZoomRate(JNIEnv *env, jobject self, jint numer, jint denomi, jobject blockalue)
{ }
JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getZoomRate(JNIEnv *env, jobject self)
{
    /* the rate 1/1 */
    jclass cls = (*env)->FindClass(env, "jp/co/welrirel/android/xmdf/Fraction");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(II)V"), 1, 1);
}
JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getCurrentRate(JNIEnv *env, jobject self)
{ return pageCount > 1 ? (jint) (page * 100 / (pageCount - 1)) : 100; }
JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getBookConfig(JNIEnv *env, jobject self)
{ return neutral(env, "jp/co/welrirel/android/xmdf/BookConfig"); }

/* jp.co.welrirel.android.xmdf.ComicControllerImpl */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_ComicControllerImpl_JNI_1getPageViewLevel(JNIEnv *env, jobject self)
{ return 0; }
JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_ComicControllerImpl_JNI_1getPageViewLevelNum(JNIEnv *env, jobject self)
{ return 0; }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_ComicControllerImpl_JNI_1openPageView(JNIEnv *env, jobject self)
{ }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_ComicControllerImpl_JNI_1setPageViewLevel(JNIEnv *env, jobject self, jint level)
{ }

/* jp.co.welrirel.android.xmdf.KeyControllerImpl */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1checkDirectionKey(JNIEnv *env, jobject self)
{ return 0; }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressClearKey(JNIEnv *env, jobject self)
{ searching = 0; selecting = 0; }
JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressDownKey(JNIEnv *env, jobject self, jboolean isBookMarked, jboolean saveHistory, jint mode)
{ return JNI_FALSE; }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressEnterKey(JNIEnv *env, jobject self)
{ }
JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressLeftKey(JNIEnv *env, jobject self, jboolean isBookMarked, jboolean saveHistory, jint mode)
{ return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressLineDownKey(JNIEnv *env, jobject self, jboolean isBookMarked, jboolean saveHistory)
{ return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressLineUpKey(JNIEnv *env, jobject self, jboolean isBookMarked, jboolean saveHistory)
{ return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressNextIndexKey(JNIEnv *env, jobject self, jboolean isBookMarked, jboolean saveHistory)
{ return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressPageDownKey(JNIEnv *env, jobject self, jboolean isBookMarked, jboolean saveHistory)
{ return showPage(env, page + 1); }
JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressPageUpKey(JNIEnv *env, jobject self, jboolean isBookMarked, jboolean saveHistory)
{ return showPage(env, page - 1); }
JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressPrevIndexKey(JNIEnv *env, jobject self, jboolean isBookMarked, jboolean saveHistory)
{ return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressRigthKey(JNIEnv *env, jobject self, jboolean isBookMarked, jboolean saveHistory, jint mode)
{ return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressSlideDownKey(JNIEnv *env, jobject self, jboolean isBookMarked, jboolean saveHistory)
{ return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressSlideUpKey(JNIEnv *env, jobject self, jboolean isBookMarked, jboolean saveHistory)
{ return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressUpKey(JNIEnv *env, jobject self, jboolean isBookMarked, jboolean saveHistory, jint mode)
{ return JNI_FALSE; }

/* jp.co.welrirel.android.xmdf.MarkControllerImpl */
JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_MarkControllerImpl_JNI_1changeCharSelRange(JNIEnv *env, jobject self, jboolean isStart, jint pixelX, jint pixelY)
{ return neutral(env, "jp/co/welrirel/android/xmdfBook/PointerInfo"); }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_MarkControllerImpl_JNI_1clearAllUserMark(JNIEnv *env, jobject self)
{ markCount = 0; }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_MarkControllerImpl_JNI_1clearUserMark(JNIEnv *env, jobject self, jobject mi)
{
    int i;
    for (i = 0; i < markCount; i++)
        if (marks[i][1] == markField(env, mi, "startoffset") && marks[i][2] == markField(env, mi, "endoffset")) {
            memcpy(marks[i], marks[--markCount], sizeof marks[i]);
            break;
        }
}
JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_MarkControllerImpl_JNI_1getMarkColor(JNIEnv *env, jobject self)
{ return 0; }
JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_MarkControllerImpl_JNI_1getMarkRect(JNIEnv *env, jobject self, jobject mi)
{ return neutral(env, "jp/co/welrirel/android/xmdfBook/PointerInfo"); }
JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_MarkControllerImpl_JNI_1getUserMarkPos(JNIEnv *env, jobject self, jint flowIndex, jint offset)
{
    /* the user mark at the point: nothing is drawn, so the first one on the page shown, with its text; else none */
    jclass cls = (*env)->FindClass(env, "jp/co/welrirel/android/xmdf/MarkInfo");
    int i;
    for (i = 0; i < markCount; i++)
        if (marks[i][2] >= page * PAGE_BYTES && marks[i][1] < (page + 1) * PAGE_BYTES)
            return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(JJJJLjava/lang/String;JIJ)V"),
                    (jlong) 0, (jlong) marks[i][0], (jlong) marks[i][1], (jlong) marks[i][2],
                    spanText(env, marks[i][1], marks[i][2]), (jlong) 0, (jint) 0, (jlong) 0);
    return NULL;
}
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_MarkControllerImpl_JNI_1jumpUserMark(JNIEnv *env, jobject self, jobject mi)
{ }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_MarkControllerImpl_JNI_1setMarkColor(JNIEnv *env, jobject self, jint markColor)
{ }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_MarkControllerImpl_JNI_1setUserMark(JNIEnv *env, jobject self, jobject mi)
{
    if (markCount == MAX_MARKS) return;
    marks[markCount][0] = markField(env, mi, "flowIndex");
    marks[markCount][1] = markField(env, mi, "startoffset");
    marks[markCount++][2] = markField(env, mi, "endoffset");
}

/* jp.co.welrirel.android.xmdf.PageControllerImpl */
/* turning backward goes on towards the end (the page key down), forward back towards the start */
JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_PageControllerImpl_JNI_1checkTurnBackward(JNIEnv *env, jobject self)
{ return bookOpen && page + 1 < pageCount; }
JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_PageControllerImpl_JNI_1checkTurnForward(JNIEnv *env, jobject self)
{ return bookOpen && page > 0; }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_PageControllerImpl_JNI_1jumpByCell(JNIEnv *env, jobject self, jint num)
{ }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_PageControllerImpl_JNI_1jumpByIndex(JNIEnv *env, jobject self, jint index, jint offset, jboolean adjustPos, jboolean enableFlowOnlyMode)
{ }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_PageControllerImpl_JNI_1jumpByRate(JNIEnv *env, jobject self, jint rate)
{ showPage(env, (rate * (pageCount - 1) + 50) / 100); }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_PageControllerImpl_JNI_1jumpToBookMark(JNIEnv *env, jobject self, jobject bm)
{ showPage(env, markPage(env, bm)); }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_PageControllerImpl_JNI_1jumpToEnd(JNIEnv *env, jobject self)
{ showPage(env, pageCount - 1); }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_PageControllerImpl_JNI_1jumpToTop(JNIEnv *env, jobject self)
{ showPage(env, 0); }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_PageControllerImpl_JNI_1nextHistory(JNIEnv *env, jobject self)
{ }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_PageControllerImpl_JNI_1prevHistory(JNIEnv *env, jobject self)
{ }

/* jp.co.welrirel.android.xmdf.PointerControllerImpl */
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_PointerControllerImpl_JNI_1changePenKeyStatus(JNIEnv *env, jobject self, jboolean arg_State)
{ }
JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_PointerControllerImpl_JNI_1getPenKeyStatus(JNIEnv *env, jobject self)
{ return JNI_FALSE; }
JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_PointerControllerImpl_JNI_1getPointerStatus(JNIEnv *env, jobject self, jint x, jint y)
{
    /* on an open book's page every point is on a character (object type 1) */
    jobject info = neutral(env, "jp/co/welrirel/android/xmdf/PointerStatusInfo");
    if (bookOpen && textLength > 0) (*env)->SetLongField(env, info, (*env)->GetFieldID(env,
            (*env)->GetObjectClass(env, info), "objectType", "J"), (jlong) 1);
    return info;
}
JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_PointerControllerImpl_JNI_1movePointer(JNIEnv *env, jobject self, jint x, jint y)
{ return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_PointerControllerImpl_JNI_1pressPointer(JNIEnv *env, jobject self, jint x, jint y)
{
    if (!selecting || textLength == 0) return JNI_FALSE;
    selectFrom = offsetAt(x, y);
    return JNI_TRUE;
}
JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_PointerControllerImpl_JNI_1releasePointer(JNIEnv *env, jobject self, jint x, jint y)
{
    /* a selection ends: the characters from the press to here, told to the key listener as a character select event */
    jclass cls = (*env)->FindClass(env, "jp/co/welrirel/android/xmdf/EventExecInfo");
    long to = selectFrom >= 0 ? offsetAt(x, y) : -1, from = selectFrom, end;
    jobject info;
    if (!selecting || from < 0) return neutral(env, "jp/co/welrirel/android/xmdf/EventExecInfo");
    if (to < from) { from = to; to = selectFrom; }
    for (end = to; end + 1 < textLength && (text[end + 1] & 0xC0) == 0x80; end++) ;
    info = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(JLjava/lang/String;SLjava/lang/String;)V"),
            (jlong) 0x10000, spanText(env, from, end), (jshort) 0, NULL);
    (*env)->SetLongField(env, info, (*env)->GetFieldID(env, cls, "mCharSelStartOffset", "J"), (jlong) from);
    (*env)->SetLongField(env, info, (*env)->GetFieldID(env, cls, "mCharSelEndOffset", "J"), (jlong) end);
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, cls, "mCharSelStartCharRect", "Landroid/graphics/Rect;"), cellRect(env, from));
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, cls, "mCharSelEndCharRect", "Landroid/graphics/Rect;"), cellRect(env, end));
    selectFrom = -1;
    if (keyListener != NULL) (*env)->CallIntMethod(env, keyListener, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, keyListener),
            "enterKeyPressed", "(Ljp/co/welrirel/android/xmdf/EventExecInfo;)I"), info);
    return info;
}
JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_PointerControllerImpl_JNI_1setFocus(JNIEnv *env, jobject self, jint x, jint y)
{ return JNI_FALSE; }

/* jp.co.welrirel.android.xmdf.SearchListView */
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_SearchListView_JNI_1closeBooks(JNIEnv *env, jobject self, jint arg_currentIndex, jboolean arg_isRemain)
{ }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_SearchListView_JNI_1finalize(JNIEnv *env, jobject self)
{ }
JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_SearchListView_JNI_1getBookMark(JNIEnv *env, jobject self, jint arg_command, jint arg_BookMarkIndex, jstring arg_comment)
{ return 0; }
JNIEXPORT jintArray JNICALL Java_jp_co_welrirel_android_xmdf_SearchListView_JNI_1getGaijiData(JNIEnv *env, jobject self, jstring arg_gaijiFileName, jint arg_indexNum, jint arg_width, jint arg_height, jint arg_unit)
{ return (*env)->NewIntArray(env, 0); }
JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_SearchListView_JNI_1getGaijiDataSize(JNIEnv *env, jobject self, jstring arg_gaijiFileName, jint arg_indexNum, jint arg_unit)
{ return 0; }
JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_SearchListView_JNI_1getGaijiDataWidth(JNIEnv *env, jobject self, jstring arg_gaijiFileName, jint arg_indexNum, jint arg_height)
{ return 0; }
JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_SearchListView_JNI_1getSearchStatus(JNIEnv *env, jobject self)
{ return 0; }
JNIEXPORT jstring JNICALL Java_jp_co_welrirel_android_xmdf_SearchListView_JNI_1getSimpleExplanation(JNIEnv *env, jobject self, jobject b)
{ return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jlong JNICALL Java_jp_co_welrirel_android_xmdf_SearchListView_JNI_1initialize(JNIEnv *env, jobject self)
{ return 0; }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_SearchListView_JNI_1nextSearch(JNIEnv *env, jobject self)
{ }
JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_SearchListView_JNI_1searchAll(JNIEnv *env, jobject self, jboolean arg_isPlayBackSearchWord, jstring arg_searchWord, jint arg_resultDataType, jint arg_maxResultRecord, jint arg_maxSearchRecord, jint arg_searchStartRecord, jint arg_searchContent, jboolean arg_isNumberLexicalCategory)
{ return neutral(env, "jp/co/welrirel/android/xmdf/SearchAllListInfo"); }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_SearchListView_JNI_1setSearchDisplaySetting(JNIEnv *env, jobject self, jlong arg_Id, jobject canvas, jobject arg_resultListRect, jobject arg_previewRect, jobject arg_fontInfo, jobject arg_previewFontInfo, jint arg_searchStartRecord, jint resultDataType, jobjectArray playbackSearLableID, jboolean arg_isSearchAllFieldData)
{ }

/* jp.co.welrirel.android.xmdf.SoundControllerImpl */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_SoundControllerImpl_JNI_1getSoundInfo(JNIEnv *env, jobject self)
{ return 0; }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_SoundControllerImpl_JNI_1setSoundInfo(JNIEnv *env, jobject self, jint soundinfo)
{ }
JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_SoundControllerImpl_JNI_1getSoundMute(JNIEnv *env, jobject self)
{ return JNI_FALSE; }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_SoundControllerImpl_JNI_1setSoundMute(JNIEnv *env, jobject self, jboolean mute)
{ }

/* jp.co.welrirel.android.xmdf.XmdfApp */
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_XmdfApp_JNI_1InitializeAll(JNIEnv *env, jclass cls, jint pid)
{ }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_XmdfApp_JNI_1finalizeAll(JNIEnv *env, jclass cls)
{ }

/* jp.co.welrirel.android.xmdf.XmdfViewer */
JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1pauseCheck(JNIEnv *env, jobject self)
{ return JNI_FALSE; }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1pause(JNIEnv *env, jobject self)
{ }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1resume(JNIEnv *env, jobject self)
{ }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1redraw(JNIEnv *env, jobject self)
{ }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1stopDecodeImage(JNIEnv *env, jobject self)
{ }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1drawControl(JNIEnv *env, jobject self, jchar id)
{ }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1interrupt(JNIEnv *env, jobject self)
{ }
JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1getFlowDefaultAttribute(JNIEnv *env, jobject self)
{ return neutral(env, "jp/co/welrirel/android/xmdf/FlowDefaultAttribute"); }
JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1getStatus(JNIEnv *env, jobject self)
{ return bookOpen ? (selecting ? 6 : searching ? 11 : 1) : 0; }
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1setActiveObject(JNIEnv *env, jclass cls, jobject draw_obj, jobject imageDecoder_obj, jobject timer_obj, jobject imageUpdateListener_obj, jobject vibrationReqListener_obj, jobject mediaUpdateListener_obj, jobject keyControlListener_obj, jobject indicatorEventListener_obj, jobject closeRequestListener_obj, jobject backLightRequestListener_obj, jobject mediaControlCmdListener_obj, jobject scrollUpdateListener_obj, jstring basePath)
{
    if (drawListener != NULL) (*env)->DeleteGlobalRef(env, drawListener);
    drawListener = imageUpdateListener_obj != NULL ? (*env)->NewGlobalRef(env, imageUpdateListener_obj) : NULL;
    if (keyListener != NULL) (*env)->DeleteGlobalRef(env, keyListener);
    keyListener = keyControlListener_obj != NULL ? (*env)->NewGlobalRef(env, keyControlListener_obj) : NULL;
}
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1setWindowRect(JNIEnv *env, jobject self, jobject rect)
{
    jclass cls = (*env)->GetObjectClass(env, rect);
    windowWidth = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, cls, "right", "I")) - (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, cls, "left", "I"));
    windowHeight = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, cls, "bottom", "I")) - (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, cls, "top", "I"));
}
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1setFontInfo(JNIEnv *env, jobject self, jobject info)
{ }
JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1getActiveStatus(JNIEnv *env, jobject self)
{ return 0; }
JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1getActiveContentsInfo(JNIEnv *env, jobject self)
{ return bookOpen ? 1 : 0; }
JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1getWindowRect(JNIEnv *env, jobject self)
{ return neutral(env, "android/graphics/Rect"); }
JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1getFontInfo(JNIEnv *env, jobject self)
{ return neutral(env, "jp/co/welrirel/android/xmdf/FontInfo"); }
JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1getSimpleBookInfo(JNIEnv *env, jobject self, jstring fileName)
{ return neutral(env, "jp/co/welrirel/android/xmdf/SimpleBookInfo"); }
JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1getScrollBarInfo(JNIEnv *env, jobject self)
{ return neutral(env, "jp/co/welrirel/android/xmdf/ScrollBarInfo"); }
JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1checkTurnForward(JNIEnv *env, jobject self)
{ return bookOpen && page > 0; }
JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1checkTurnBackward(JNIEnv *env, jobject self)
{ return bookOpen && page + 1 < pageCount; }

/* jp.co.welrirel.android.xmdf.depend.XmdfImageDecoder */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_depend_XmdfImageDecoder_JNI_1AsyncDecodeImageCallBack(JNIEnv *env, jobject self, jbyteArray data, jint width, jint height, jlong decodeInfo, jint decodeResult)
{ return 0; }

/* jp.co.welrirel.android.xmdf.depend.XmdfTimer */
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_depend_XmdfTimer_JNI_1TimerProc(JNIEnv *env, jobject self, jint bookID)
{ }
