/*
 * Stands in for libimagesdk.so, the native part of the document-image library (com.alvizo.imagesdk):
 * plain image work on the pixels of the Java Bitmaps (read and made by calling back into Java).
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* ------------------------------------------------------------------------------------------ */
/* Images: ARGB pixels, row after row, as Bitmap.getPixels gives them                          */
/* ------------------------------------------------------------------------------------------ */

typedef struct {
    int width;
    int height;
    jint *pixels;
} Image;

#define ALPHA(p) (((unsigned) (p) >> 24) & 0xff)
#define RED(p) (((unsigned) (p) >> 16) & 0xff)
#define GREEN(p) (((unsigned) (p) >> 8) & 0xff)
#define BLUE(p) ((unsigned) (p) & 0xff)
#define ARGB(a, r, g, b) ((jint) (((unsigned) (a) << 24) | ((unsigned) (r) << 16) | ((unsigned) (g) << 8) | (unsigned) (b)))

static int image_alloc(Image *image, int width, int height)
{
    image->width = width;
    image->height = height;
    image->pixels = malloc((size_t) width * height * sizeof(jint));
    return image->pixels != NULL;
}

static void image_free(Image *image)
{
    free(image->pixels);
    image->pixels = NULL;
}

static int grey_of(jint p)
{
    return (int) ((299 * RED(p) + 587 * GREEN(p) + 114 * BLUE(p) + 500) / 1000);
}

/* The pixel with its alpha laid over white, as 3 bytes R, G, B */
static void rgb_over_white(jint p, unsigned char *out)
{
    unsigned a = ALPHA(p);
    out[0] = (unsigned char) ((RED(p) * a + 255 * (255 - a) + 127) / 255);
    out[1] = (unsigned char) ((GREEN(p) * a + 255 * (255 - a) + 127) / 255);
    out[2] = (unsigned char) ((BLUE(p) * a + 255 * (255 - a) + 127) / 255);
}

/* Reads the pixels of a Bitmap through Bitmap.getPixels */
static int read_bitmap(JNIEnv *env, jobject bitmap, Image *image)
{
    jclass cls;
    jint width, height;
    jintArray array;

    if (bitmap == NULL) {
        return 0;
    }
    cls = (*env)->GetObjectClass(env, bitmap);
    width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    if ((*env)->ExceptionCheck(env) || width <= 0 || height <= 0) {
        return 0;
    }
    array = (*env)->NewIntArray(env, width * height);
    if (array == NULL) {
        return 0;
    }
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
                           array, 0, width, 0, 0, width, height);
    if ((*env)->ExceptionCheck(env) || !image_alloc(image, width, height)) {
        (*env)->DeleteLocalRef(env, array);
        return 0;
    }
    (*env)->GetIntArrayRegion(env, array, 0, width * height, image->pixels);
    (*env)->DeleteLocalRef(env, array);
    (*env)->DeleteLocalRef(env, cls);
    return 1;
}

/* Reads the pixels of a MetaImage's Bitmap */
static int read_meta_image(JNIEnv *env, jobject meta, Image *image)
{
    jclass cls;
    jobject bitmap;
    int ok;

    if (meta == NULL) {
        return 0;
    }
    cls = (*env)->GetObjectClass(env, meta);
    bitmap = (*env)->CallObjectMethod(env, meta, (*env)->GetMethodID(env, cls, "getBitmap", "()Landroid/graphics/Bitmap;"));
    ok = !(*env)->ExceptionCheck(env) && read_bitmap(env, bitmap, image);
    (*env)->DeleteLocalRef(env, bitmap);
    (*env)->DeleteLocalRef(env, cls);
    return ok;
}

static int meta_orientation(JNIEnv *env, jobject meta)
{
    jclass cls = (*env)->GetObjectClass(env, meta);
    jint orientation = (*env)->CallIntMethod(env, meta, (*env)->GetMethodID(env, cls, "getExifOrientation", "()I"));
    (*env)->DeleteLocalRef(env, cls);
    return orientation;
}

/* A new mutable ARGB_8888 Bitmap holding the pixels: Bitmap.createBitmap and setPixels */
static jobject new_bitmap(JNIEnv *env, const Image *image)
{
    jclass bitmapClass = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass configClass = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    jobject config = (*env)->GetStaticObjectField(env, configClass,
            (*env)->GetStaticFieldID(env, configClass, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    jobject bitmap = (*env)->CallStaticObjectMethod(env, bitmapClass,
            (*env)->GetStaticMethodID(env, bitmapClass, "createBitmap", "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"),
            image->width, image->height, config);
    jintArray array;

    if ((*env)->ExceptionCheck(env) || bitmap == NULL) {
        return NULL;
    }
    array = (*env)->NewIntArray(env, image->width * image->height);
    if (array == NULL) {
        return NULL;
    }
    (*env)->SetIntArrayRegion(env, array, 0, image->width * image->height, image->pixels);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "setPixels", "([IIIIIII)V"),
                           array, 0, image->width, 0, 0, image->width, image->height);
    (*env)->DeleteLocalRef(env, array);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    return bitmap;
}

/*
 * A new MetaImage (its @Keep MetaImage(Bitmap) constructor) for the pixels, with the metadata of
 * the source image; orientation < 0 keeps the source's EXIF orientation. Frees the pixels.
 */
static jobject new_meta_image(JNIEnv *env, jobject source, Image *image, int orientation)
{
    jclass cls = (*env)->FindClass(env, "com/alvizo/imagesdk/MetaImage");
    jobject bitmap = new_bitmap(env, image);
    jobject meta;

    image_free(image);
    if (bitmap == NULL) {
        return NULL;
    }
    meta = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(Landroid/graphics/Bitmap;)V"), bitmap);
    if ((*env)->ExceptionCheck(env) || meta == NULL) {
        return NULL;
    }
    if (orientation < 0) {
        orientation = meta_orientation(env, source);
    }
    (*env)->CallVoidMethod(env, meta, (*env)->GetMethodID(env, cls, "setExifOrientation", "(I)V"), orientation);
    (*env)->CallVoidMethod(env, meta, (*env)->GetMethodID(env, cls, "setIso", "(I)V"),
            (*env)->CallIntMethod(env, source, (*env)->GetMethodID(env, cls, "getIso", "()I")));
    (*env)->CallVoidMethod(env, meta, (*env)->GetMethodID(env, cls, "setFlashMode", "(Lcom/alvizo/imagesdk/MetaImage$FlashMode;)V"),
            (*env)->CallObjectMethod(env, source, (*env)->GetMethodID(env, cls, "getFlashMode", "()Lcom/alvizo/imagesdk/MetaImage$FlashMode;")));
    (*env)->CallVoidMethod(env, meta, (*env)->GetMethodID(env, cls, "setDevicePlatform", "(Lcom/alvizo/imagesdk/MetaImage$DevicePlatform;)V"),
            (*env)->CallObjectMethod(env, source, (*env)->GetMethodID(env, cls, "getDevicePlatform", "()Lcom/alvizo/imagesdk/MetaImage$DevicePlatform;")));
    (*env)->CallVoidMethod(env, meta, (*env)->GetMethodID(env, cls, "setStrongShadows", "(Z)V"),
            (*env)->CallBooleanMethod(env, source, (*env)->GetMethodID(env, cls, "getStrongShadows", "()Z")));
    return meta;
}

/* ------------------------------------------------------------------------------------------ */
/* Bundle values                                                                              */
/* ------------------------------------------------------------------------------------------ */

static jobject bundle_get(JNIEnv *env, jobject bundle, const char *key)
{
    jclass cls = (*env)->GetObjectClass(env, bundle);
    jstring jkey = (*env)->NewStringUTF(env, key);
    jobject value = (*env)->CallObjectMethod(env, bundle,
            (*env)->GetMethodID(env, cls, "get", "(Ljava/lang/String;)Ljava/lang/Object;"), jkey);
    (*env)->DeleteLocalRef(env, jkey);
    (*env)->DeleteLocalRef(env, cls);
    return value;
}

/* A number of any boxed type under the key; returns 0 when there is none */
static int bundle_number(JNIEnv *env, jobject bundle, const char *key, double *out)
{
    jobject value = bundle_get(env, bundle, key);
    jclass number = (*env)->FindClass(env, "java/lang/Number");
    int found = value != NULL && (*env)->IsInstanceOf(env, value, number);

    if (found) {
        *out = (*env)->CallDoubleMethod(env, value, (*env)->GetMethodID(env, number, "doubleValue", "()D"));
    }
    (*env)->DeleteLocalRef(env, value);
    (*env)->DeleteLocalRef(env, number);
    return found;
}

static int bundle_boolean(JNIEnv *env, jobject bundle, const char *key)
{
    jobject value = bundle_get(env, bundle, key);
    jclass boolean = (*env)->FindClass(env, "java/lang/Boolean");
    int result = 0;

    if (value != NULL && (*env)->IsInstanceOf(env, value, boolean)) {
        result = (*env)->CallBooleanMethod(env, value, (*env)->GetMethodID(env, boolean, "booleanValue", "()Z"));
    }
    (*env)->DeleteLocalRef(env, value);
    (*env)->DeleteLocalRef(env, boolean);
    return result;
}

static void bundle_put_boolean(JNIEnv *env, jobject bundle, const char *key, int value)
{
    jclass cls = (*env)->GetObjectClass(env, bundle);
    jstring jkey = (*env)->NewStringUTF(env, key);
    (*env)->CallVoidMethod(env, bundle, (*env)->GetMethodID(env, cls, "putBoolean", "(Ljava/lang/String;Z)V"),
                           jkey, value ? JNI_TRUE : JNI_FALSE);
    (*env)->DeleteLocalRef(env, jkey);
    (*env)->DeleteLocalRef(env, cls);
}

static void bundle_put_float(JNIEnv *env, jobject bundle, const char *key, double value)
{
    jclass cls = (*env)->GetObjectClass(env, bundle);
    jstring jkey = (*env)->NewStringUTF(env, key);
    (*env)->CallVoidMethod(env, bundle, (*env)->GetMethodID(env, cls, "putFloat", "(Ljava/lang/String;F)V"),
                           jkey, (jfloat) value);
    (*env)->DeleteLocalRef(env, jkey);
    (*env)->DeleteLocalRef(env, cls);
}

/* ------------------------------------------------------------------------------------------ */
/* Corners: 8 ints x0,y0 .. x3,y3 in the order upper-left, upper-right, bottom-left, bottom-right */
/* ------------------------------------------------------------------------------------------ */

/* The corners in drawing order around the quad: UL, UR, BR, BL */
static const int CYCLE[4] = {0, 1, 3, 2};

static double quad_area(const int *c)
{
    double twice = 0;
    int i;
    for (i = 0; i < 4; i++) {
        const int *p = c + 2 * CYCLE[i];
        const int *q = c + 2 * CYCLE[(i + 1) % 4];
        twice += (double) p[0] * q[1] - (double) q[0] * p[1];
    }
    return fabs(twice) / 2;
}

static int quad_convex(const int *c)
{
    int positive = 0, negative = 0, i;
    for (i = 0; i < 4; i++) {
        const int *p = c + 2 * CYCLE[i];
        const int *q = c + 2 * CYCLE[(i + 1) % 4];
        const int *r = c + 2 * CYCLE[(i + 2) % 4];
        double cross = (double) (q[0] - p[0]) * (r[1] - q[1]) - (double) (q[1] - p[1]) * (r[0] - q[0]);
        if (cross > 0) {
            positive++;
        } else if (cross < 0) {
            negative++;
        }
    }
    return positive == 4 || negative == 4;
}

static double side(const int *c, int a, int b)
{
    return hypot(c[2 * a] - c[2 * b], c[2 * a + 1] - c[2 * b + 1]);
}

static double pair_difference(double a, double b)
{
    double longer = a > b ? a : b;
    double shorter = a > b ? b : a;
    return longer > 0 ? 1 - shorter / longer : 1;
}

/* Distortion in percent: how much opposite sides differ in length (0 for a rectangle) */
static double quad_distortion(const int *c)
{
    double horizontal = pair_difference(side(c, 0, 1), side(c, 2, 3));
    double vertical = pair_difference(side(c, 0, 2), side(c, 1, 3));
    return 100 * (horizontal > vertical ? horizontal : vertical);
}

/* Document area in percent of the frame */
static double quad_area_rate(const int *c, int width, int height)
{
    return width > 0 && height > 0 ? 100 * quad_area(c) / ((double) width * height) : 0;
}

static int quad_inside(const int *c, int width, int height)
{
    int i;
    for (i = 0; i < 4; i++) {
        if (c[2 * i] < 0 || c[2 * i] > width || c[2 * i + 1] < 0 || c[2 * i + 1] > height) {
            return 0;
        }
    }
    return 1;
}

static int read_corners(JNIEnv *env, jintArray flat, int *c)
{
    if (flat == NULL || (*env)->GetArrayLength(env, flat) < 8) {
        return 0;
    }
    (*env)->GetIntArrayRegion(env, flat, 0, 8, c);
    return 1;
}

/* ------------------------------------------------------------------------------------------ */
/* DocumentCutoutNative                                                                       */
/* ------------------------------------------------------------------------------------------ */

#define DEFAULT_AREA_THRESHOLD 20.0f        /* percent of the frame */
#define DEFAULT_DISTORTION_THRESHOLD 30.0f  /* percent difference of opposite sides */

typedef struct {
    float areaThreshold;
    float distortionThreshold;
} Cutout;

JNIEXPORT jlong JNICALL Java_com_alvizo_imagesdk_DocumentCutoutNative_native_1create(JNIEnv *env, jclass cls, jlong reserved)
{
    Cutout *cutout = malloc(sizeof(Cutout));
    (void) env;
    (void) cls;
    (void) reserved;
    if (cutout == NULL) {
        return 0;
    }
    cutout->areaThreshold = DEFAULT_AREA_THRESHOLD;
    cutout->distortionThreshold = DEFAULT_DISTORTION_THRESHOLD;
    return (jlong) (intptr_t) cutout;
}

JNIEXPORT void JNICALL Java_com_alvizo_imagesdk_DocumentCutoutNative_finalizer(JNIEnv *env, jclass cls, jlong instance)
{
    (void) env;
    (void) cls;
    free((Cutout *) (intptr_t) instance);
}

JNIEXPORT jboolean JNICALL Java_com_alvizo_imagesdk_DocumentCutoutNative_checkDocumentAreaRate(JNIEnv *env, jclass cls, jlong instance,
        jintArray flat, jint width, jint height)
{
    Cutout *cutout = (Cutout *) (intptr_t) instance;
    int c[8];
    (void) cls;
    if (cutout == NULL || !read_corners(env, flat, c)) {
        return JNI_FALSE;
    }
    return quad_area_rate(c, width, height) >= cutout->areaThreshold;
}

JNIEXPORT jboolean JNICALL Java_com_alvizo_imagesdk_DocumentCutoutNative_validateDocumentCorners(JNIEnv *env, jclass cls,
        jintArray flat, jint width, jint height)
{
    int c[8];
    (void) cls;
    return read_corners(env, flat, c) && quad_inside(c, width, height) && quad_convex(c);
}

/* The frame's size is not given: negative coordinates are moved onto its upper and left edges */
JNIEXPORT jboolean JNICALL Java_com_alvizo_imagesdk_DocumentCutoutNative_regulateDocumentCorners(JNIEnv *env, jclass cls, jintArray flat)
{
    int c[8], i;
    (void) cls;
    if (!read_corners(env, flat, c)) {
        return JNI_FALSE;
    }
    for (i = 0; i < 8; i++) {
        if (c[i] < 0) {
            c[i] = 0;
        }
    }
    (*env)->SetIntArrayRegion(env, flat, 0, 8, c);
    return quad_convex(c);
}

JNIEXPORT jboolean JNICALL Java_com_alvizo_imagesdk_DocumentCutoutNative_checkDocumentDistortionRate(JNIEnv *env, jclass cls,
        jlong instance, jintArray flat)
{
    Cutout *cutout = (Cutout *) (intptr_t) instance;
    int c[8];
    (void) cls;
    if (cutout == NULL || !read_corners(env, flat, c)) {
        return JNI_FALSE;
    }
    return quad_distortion(c) <= cutout->distortionThreshold;
}

JNIEXPORT void JNICALL Java_com_alvizo_imagesdk_DocumentCutoutNative_setAreaThreshold(JNIEnv *env, jclass cls, jlong instance, jfloat threshold)
{
    Cutout *cutout = (Cutout *) (intptr_t) instance;
    (void) env;
    (void) cls;
    if (cutout != NULL) {
        cutout->areaThreshold = threshold;
    }
}

JNIEXPORT void JNICALL Java_com_alvizo_imagesdk_DocumentCutoutNative_setDistortionThreshold(JNIEnv *env, jclass cls, jlong instance, jfloat threshold)
{
    Cutout *cutout = (Cutout *) (intptr_t) instance;
    (void) env;
    (void) cls;
    if (cutout != NULL) {
        cutout->distortionThreshold = threshold;
    }
}

/* ------------------------------------------------------------------------------------------ */
/* Image processing                                                                           */
/* ------------------------------------------------------------------------------------------ */

#define MAX_IMAGE_SIDE 4096
#define DEFAULT_DIFFERENCE 64   /* how far a channel must be from the border colour */

static void add_colour(double *sum, jint p)
{
    sum[0] += RED(p);
    sum[1] += GREEN(p);
    sum[2] += BLUE(p);
}

/*
 * The page: the bounding box of the pixels that differ clearly from the mean colour of the
 * image's border. Returns 0 (and the full frame) when no pixel does.
 */
static int find_page(const Image *image, int threshold, int *c)
{
    const int w = image->width, h = image->height;
    double sum[3] = {0, 0, 0};
    long count = 0;
    int mean[3], left = w, top = h, right = -1, bottom = -1, x, y, k;

    for (x = 0; x < w; x++) {
        add_colour(sum, image->pixels[x]);
        add_colour(sum, image->pixels[(size_t) (h - 1) * w + x]);
    }
    for (y = 1; y < h - 1; y++) {
        add_colour(sum, image->pixels[(size_t) y * w]);
        add_colour(sum, image->pixels[(size_t) y * w + w - 1]);
    }
    count = 2L * w + 2L * (h > 2 ? h - 2 : 0);
    for (k = 0; k < 3; k++) {
        mean[k] = (int) (sum[k] / count + 0.5);
    }
    for (y = 0; y < h; y++) {
        for (x = 0; x < w; x++) {
            jint p = image->pixels[(size_t) y * w + x];
            if (abs((int) RED(p) - mean[0]) > threshold || abs((int) GREEN(p) - mean[1]) > threshold
                    || abs((int) BLUE(p) - mean[2]) > threshold) {
                if (x < left) left = x;
                if (x > right) right = x;
                if (y < top) top = y;
                if (y > bottom) bottom = y;
            }
        }
    }
    if (right < 0) {
        left = 0;
        top = 0;
        right = w - 1;
        bottom = h - 1;
    }
    c[0] = left;  c[1] = top;
    c[2] = right; c[3] = top;
    c[4] = left;  c[5] = bottom;
    c[6] = right; c[7] = bottom;
    return !(left == 0 && top == 0 && right == w - 1 && bottom == h - 1);
}

/*
 * Reads "hiT" (the colour difference, 1..255) from the params and writes back "isSmartCropMode"
 * (a page was found, not the full frame), the document's area rate (percent of the frame),
 * aspect (width / height) and distortion rate (percent); "documentAreaChecked" and
 * "documentDistortionChecked" tell whether the checks asked by "checkDocumentArea" and
 * "checkDocumentDistortion" passed with the default thresholds.
 */
static jintArray detect_document_corners(JNIEnv *env, jobject meta, jobject params)
{
    Image image;
    double hiT = 0, width, height;
    int threshold = DEFAULT_DIFFERENCE, c[8], found;
    jintArray result;

    if (!read_meta_image(env, meta, &image)) {
        return NULL;
    }
    if (params != NULL && bundle_number(env, params, "hiT", &hiT) && hiT >= 1 && hiT <= 255) {
        threshold = (int) hiT;
    }
    found = find_page(&image, threshold, c);
    if (params != NULL) {
        double area = quad_area_rate(c, image.width, image.height);
        double distortion = quad_distortion(c);
        width = (side(c, 0, 1) + side(c, 2, 3)) / 2;
        height = (side(c, 0, 2) + side(c, 1, 3)) / 2;
        bundle_put_boolean(env, params, "isSmartCropMode", found);
        bundle_put_float(env, params, "documentAreaRate", area);
        bundle_put_float(env, params, "documentAreaAspect", height > 0 ? width / height : 0);
        bundle_put_float(env, params, "documentDistortionRate", distortion);
        if (bundle_boolean(env, params, "checkDocumentArea")) {
            bundle_put_boolean(env, params, "documentAreaChecked", area >= DEFAULT_AREA_THRESHOLD);
        }
        if (bundle_boolean(env, params, "checkDocumentDistortion")) {
            bundle_put_boolean(env, params, "documentDistortionChecked", distortion <= DEFAULT_DISTORTION_THRESHOLD);
        }
    }
    image_free(&image);
    result = (*env)->NewIntArray(env, 8);
    if (result != NULL) {
        (*env)->SetIntArrayRegion(env, result, 0, 8, c);
    }
    return result;
}

/* The bounding box of the corners, inside the image */
static jobject correct_document(JNIEnv *env, jobject meta, jintArray corners)
{
    Image image, crop;
    int c[8], left, top, right, bottom, i, y;

    if (!read_corners(env, corners, c) || !read_meta_image(env, meta, &image)) {
        return NULL;
    }
    left = right = c[0];
    top = bottom = c[1];
    for (i = 1; i < 4; i++) {
        if (c[2 * i] < left) left = c[2 * i];
        if (c[2 * i] > right) right = c[2 * i];
        if (c[2 * i + 1] < top) top = c[2 * i + 1];
        if (c[2 * i + 1] > bottom) bottom = c[2 * i + 1];
    }
    if (left < 0) left = 0;
    if (top < 0) top = 0;
    if (right > image.width - 1) right = image.width - 1;
    if (bottom > image.height - 1) bottom = image.height - 1;
    if (left > right || top > bottom || !image_alloc(&crop, right - left + 1, bottom - top + 1)) {
        image_free(&image);
        return NULL;
    }
    for (y = 0; y < crop.height; y++) {
        memcpy(crop.pixels + (size_t) y * crop.width, image.pixels + (size_t) (top + y) * image.width + left,
               (size_t) crop.width * sizeof(jint));
    }
    image_free(&image);
    return new_meta_image(env, meta, &crop, -1);
}

/*
 * Turns the image upright for its EXIF orientation (1..8; any other value leaves it as it is).
 * Returns 0 when out of memory.
 */
static int upright(const Image *source, int orientation, Image *out)
{
    const int w = source->width, h = source->height;
    const int turned = orientation >= 5 && orientation <= 8;
    int X, Y;

    if (!image_alloc(out, turned ? h : w, turned ? w : h)) {
        return 0;
    }
    for (Y = 0; Y < out->height; Y++) {
        for (X = 0; X < out->width; X++) {
            int col, row;
            switch (orientation) {
                case 2: col = w - 1 - X; row = Y; break;              /* flip horizontal */
                case 3: col = w - 1 - X; row = h - 1 - Y; break;      /* rotate 180 */
                case 4: col = X; row = h - 1 - Y; break;              /* flip vertical */
                case 5: col = Y; row = X; break;                      /* transpose */
                case 6: col = Y; row = h - 1 - X; break;              /* rotate 90 */
                case 7: col = w - 1 - Y; row = h - 1 - X; break;      /* transverse */
                case 8: col = w - 1 - Y; row = X; break;              /* rotate 270 */
                default: col = X; row = Y; break;
            }
            out->pixels[(size_t) Y * out->width + X] = source->pixels[(size_t) row * w + col];
        }
    }
    return 1;
}

static jobject image_without_rotation(JNIEnv *env, jobject meta)
{
    Image image, turned;
    int ok;

    if (!read_meta_image(env, meta, &image)) {
        return NULL;
    }
    ok = upright(&image, meta_orientation(env, meta), &turned);
    image_free(&image);
    return ok ? new_meta_image(env, meta, &turned, 1) : NULL;
}

static jobject image_original(JNIEnv *env, jobject meta)
{
    Image image;
    return read_meta_image(env, meta, &image) ? new_meta_image(env, meta, &image, -1) : NULL;
}

static void grey_histogram(const Image *image, long *histogram)
{
    size_t i, n = (size_t) image->width * image->height;
    memset(histogram, 0, 256 * sizeof(long));
    for (i = 0; i < n; i++) {
        histogram[grey_of(image->pixels[i])]++;
    }
}

/* Otsu's threshold: the grey level that best splits the histogram in two classes */
static int otsu_threshold(const long *histogram, long total)
{
    double sum = 0, sumBelow = 0, best = -1;
    long below = 0;
    int t, threshold = 127;

    for (t = 0; t < 256; t++) {
        sum += (double) t * histogram[t];
    }
    for (t = 0; t < 256; t++) {
        long above;
        below += histogram[t];
        above = total - below;
        sumBelow += (double) t * histogram[t];
        if (below > 0 && above > 0) {
            double meanBelow = sumBelow / below;
            double meanAbove = (sum - sumBelow) / above;
            double between = (double) below * above * (meanBelow - meanAbove) * (meanBelow - meanAbove);
            if (between > best) {
                best = between;
                threshold = t;
            }
        }
    }
    return threshold;
}

/* Black and white: grey levels above Otsu's threshold become white, the others black */
static void binarize_bw(Image *image)
{
    long histogram[256];
    size_t i, n = (size_t) image->width * image->height;
    int threshold;

    grey_histogram(image, histogram);
    threshold = otsu_threshold(histogram, (long) n);
    for (i = 0; i < n; i++) {
        image->pixels[i] = grey_of(image->pixels[i]) > threshold ? ARGB(255, 255, 255, 255) : ARGB(255, 0, 0, 0);
    }
}

static void binarize_gray(Image *image)
{
    size_t i, n = (size_t) image->width * image->height;
    for (i = 0; i < n; i++) {
        int g = grey_of(image->pixels[i]);
        image->pixels[i] = ARGB(255, g, g, g);
    }
}

/* Colour with more contrast: the grey levels from 1% to 99% of the pixels are stretched to 0..255 */
static void binarize_color(Image *image)
{
    long histogram[256], seen = 0;
    size_t i, n = (size_t) image->width * image->height;
    int low = 0, high = 255, level;

    grey_histogram(image, histogram);
    for (level = 0; level < 256; level++) {
        seen += histogram[level];
        if (seen * 100 <= (long) n) {
            low = level;
        }
        if (seen * 100 < (long) n * 99) {
            high = level + 1;
        }
    }
    if (high > 255) {
        high = 255;
    }
    if (high <= low) {
        return;
    }
    for (i = 0; i < n; i++) {
        jint p = image->pixels[i];
        int channel[3] = {(int) RED(p), (int) GREEN(p), (int) BLUE(p)}, k;
        for (k = 0; k < 3; k++) {
            int v = (channel[k] - low) * 255 / (high - low);
            channel[k] = v < 0 ? 0 : v > 255 ? 255 : v;
        }
        image->pixels[i] = ARGB(ALPHA(p), channel[0], channel[1], channel[2]);
    }
}

static jobject binarize(JNIEnv *env, jobject meta, void (*method)(Image *))
{
    Image image;
    if (!read_meta_image(env, meta, &image)) {
        return NULL;
    }
    method(&image);
    return new_meta_image(env, meta, &image, -1);
}

/* ImageProcessingGl: there is no EGL here, so init only marks the instance ready */

static void set_processing_fields(JNIEnv *env, jobject thiz, jboolean ok)
{
    jclass cls = (*env)->FindClass(env, "com/alvizo/imagesdk/ImageProcessingGl");
    (*env)->SetLongField(env, thiz, (*env)->GetFieldID(env, cls, "aWindow", "J"), 0);
    (*env)->SetLongField(env, thiz, (*env)->GetFieldID(env, cls, "eglDisplay", "J"), 0);
    (*env)->SetLongField(env, thiz, (*env)->GetFieldID(env, cls, "eglContext", "J"), 0);
    (*env)->SetLongField(env, thiz, (*env)->GetFieldID(env, cls, "eglSurface", "J"), 0);
    (*env)->SetBooleanField(env, thiz, (*env)->GetFieldID(env, cls, "eglOK", "Z"), ok);
}

JNIEXPORT void JNICALL Java_com_alvizo_imagesdk_ImageProcessingGl_nativeInit(JNIEnv *env, jobject thiz)
{
    set_processing_fields(env, thiz, JNI_TRUE);
}

JNIEXPORT void JNICALL Java_com_alvizo_imagesdk_ImageProcessingGl_nativeDestroy(JNIEnv *env, jobject thiz)
{
    set_processing_fields(env, thiz, JNI_FALSE);
}

/* The requested size, scaled down to MAX_IMAGE_SIDE on its longer side, keeping the aspect */
JNIEXPORT jobject JNICALL Java_com_alvizo_imagesdk_ImageProcessingGl_nativeSupportImageSize(JNIEnv *env, jobject thiz,
        jint width, jint height)
{
    jclass cls = (*env)->FindClass(env, "android/graphics/Point");
    int longer = width > height ? width : height;
    (void) thiz;
    if (width <= 0 || height <= 0) {
        return NULL;
    }
    if (longer > MAX_IMAGE_SIDE) {
        double scale = (double) MAX_IMAGE_SIDE / longer;
        width = (jint) fmax(1, floor(width * scale + 0.5));
        height = (jint) fmax(1, floor(height * scale + 0.5));
    }
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(II)V"), width, height);
}

JNIEXPORT jobject JNICALL Java_com_alvizo_imagesdk_ImageProcessingGl_nativeCorrectDocument(JNIEnv *env, jobject thiz,
        jobject meta, jintArray corners)
{
    (void) thiz;
    return correct_document(env, meta, corners);
}

JNIEXPORT jintArray JNICALL Java_com_alvizo_imagesdk_ImageProcessingGl_nativeDetectDocumentCorners(JNIEnv *env, jobject thiz,
        jobject meta, jobject params)
{
    (void) thiz;
    return detect_document_corners(env, meta, params);
}

JNIEXPORT jboolean JNICALL Java_com_alvizo_imagesdk_ImageProcessingGl_nativeValidateDocumentCorners(JNIEnv *env, jobject thiz,
        jintArray flat, jint width, jint height)
{
    int c[8];
    (void) thiz;
    return read_corners(env, flat, c) && quad_inside(c, width, height) && quad_convex(c);
}

JNIEXPORT jobject JNICALL Java_com_alvizo_imagesdk_ImageProcessingGl_nativeImageWithoutRotation(JNIEnv *env, jobject thiz, jobject meta)
{
    (void) thiz;
    return image_without_rotation(env, meta);
}

JNIEXPORT jobject JNICALL Java_com_alvizo_imagesdk_ImageProcessingGl_nativeImageOriginal(JNIEnv *env, jobject thiz, jobject meta)
{
    (void) thiz;
    return image_original(env, meta);
}

JNIEXPORT jobject JNICALL Java_com_alvizo_imagesdk_ImageProcessingGl_nativeImageBWBinarization(JNIEnv *env, jobject thiz, jobject meta)
{
    (void) thiz;
    return binarize(env, meta, binarize_bw);
}

JNIEXPORT jobject JNICALL Java_com_alvizo_imagesdk_ImageProcessingGl_nativeImageGrayBinarization(JNIEnv *env, jobject thiz, jobject meta)
{
    (void) thiz;
    return binarize(env, meta, binarize_gray);
}

JNIEXPORT jobject JNICALL Java_com_alvizo_imagesdk_ImageProcessingGl_nativeImageColorBinarization(JNIEnv *env, jobject thiz, jobject meta)
{
    (void) thiz;
    return binarize(env, meta, binarize_color);
}

/* ImageProcessingFx: its own symbols, the same work */

JNIEXPORT jintArray JNICALL Java_com_alvizo_imagesdk_ImageProcessingFx_nativeDetectDocumentCorners(JNIEnv *env, jobject thiz,
        jobject meta, jobject params)
{
    (void) thiz;
    return detect_document_corners(env, meta, params);
}

JNIEXPORT jobject JNICALL Java_com_alvizo_imagesdk_ImageProcessingFx_nativeCorrectDocument(JNIEnv *env, jobject thiz,
        jobject meta, jintArray corners)
{
    (void) thiz;
    return correct_document(env, meta, corners);
}

JNIEXPORT jobject JNICALL Java_com_alvizo_imagesdk_ImageProcessingFx_nativeImageOriginal(JNIEnv *env, jobject thiz, jobject meta)
{
    (void) thiz;
    return image_original(env, meta);
}

JNIEXPORT jobject JNICALL Java_com_alvizo_imagesdk_ImageProcessingFx_nativeImageWithoutRotation(JNIEnv *env, jobject thiz, jobject meta)
{
    (void) thiz;
    return image_without_rotation(env, meta);
}

/* ------------------------------------------------------------------------------------------ */
/* Writers: TIFF (one IFD a page), PDF (one page an image), PNG (one file a page)             */
/* ------------------------------------------------------------------------------------------ */

#define TYPE_TIFF 0x101
#define TYPE_PDF 0x102
#define TYPE_PNG 0x103

#define MM_TO_POINTS (72 / 25.4)

typedef struct {
    int type;
    char *fileName;
    FILE *file;
    int pages;
    /* configuration: the page in points (0 = follows the image), the compression 1..100 */
    int units;
    double pageWidth;
    double pageHeight;
    int compression;
    /* TIFF: where the offset of the next IFD goes */
    long nextIfd;
    /* PDF: each object's offset (index = object number) and the page objects */
    long *offsets;
    int objects;
    int *kids;
} Writer;

/* Paper sizes in millimetres; a height of 0 follows the image (receipt rolls) */
static const double PAPERS[13][2] = {
    {210, 297},         /* A4 */
    {148, 210},         /* A5 */
    {105, 148},         /* A6 */
    {139.7, 215.9},     /* half letter */
    {215.9, 279.4},     /* letter */
    {215.9, 355.6},     /* legal */
    {127, 203.2},       /* junior legal */
    {279.4, 431.8},     /* ledger */
    {88.9, 50.8},       /* business card */
    {85, 55},           /* business card (ISO) */
    {58, 0},            /* receipt, mobile printer */
    {80, 0},            /* receipt, station printer */
    {76, 0},            /* receipt, kitchen printer */
};

static char *copy_string(JNIEnv *env, jstring string)
{
    const char *chars;
    char *copy;
    if (string == NULL) {
        return NULL;
    }
    chars = (*env)->GetStringUTFChars(env, string, NULL);
    if (chars == NULL) {
        return NULL;
    }
    copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, string, chars);
    return copy;
}

/* The page for an image of that size, in points: as configured, else 1 pixel = 1 point */
static void page_size(const Writer *writer, int width, int height, double *pageWidth, double *pageHeight)
{
    *pageWidth = writer->pageWidth;
    *pageHeight = writer->pageHeight;
    if (*pageWidth <= 0 && *pageHeight <= 0) {
        *pageWidth = width;
        *pageHeight = height;
    } else if (*pageWidth <= 0) {
        *pageWidth = *pageHeight * width / height;
    } else if (*pageHeight <= 0) {
        *pageHeight = *pageWidth * height / width;
    }
}

/* Dots per inch of an image of that size fitted into its page */
static double page_dpi(const Writer *writer, int width, int height)
{
    double pageWidth, pageHeight, x, y;
    page_size(writer, width, height, &pageWidth, &pageHeight);
    x = 72 * width / pageWidth;
    y = 72 * height / pageHeight;
    return x > y ? x : y;
}

/* "page-units", "page-paper", "page-width", "page-height" and "config-compression" */
static int configure(JNIEnv *env, Writer *writer, jobject params)
{
    Writer next = *writer;
    double value, scale;

    if (params == NULL) {
        return 0;
    }
    if (bundle_number(env, params, "page-units", &value)) {
        if (value != 0 && value != 1) {
            return 0;
        }
        next.units = (int) value;
    }
    if (bundle_number(env, params, "page-paper", &value)) {
        if (value < 1 || value > 13 || value != floor(value)) {
            return 0;
        }
        next.pageWidth = PAPERS[(int) value - 1][0] * MM_TO_POINTS;
        next.pageHeight = PAPERS[(int) value - 1][1] * MM_TO_POINTS;
    }
    scale = next.units == 1 ? 72 : MM_TO_POINTS;
    if (bundle_number(env, params, "page-width", &value)) {
        if (value <= 0 && value != -1) {
            return 0;
        }
        next.pageWidth = value > 0 ? value * scale : 0;
    }
    if (bundle_number(env, params, "page-height", &value)) {
        if (value <= 0 && value != -1) {
            return 0;
        }
        next.pageHeight = value > 0 ? value * scale : 0;
    }
    if (bundle_number(env, params, "config-compression", &value)) {
        if (value < 1 || value > 100) {
            return 0;
        }
        next.compression = (int) value;
    }
    *writer = next;
    return 1;
}

/* "/a/b.c/img.png" and page 7 give "/a/b.c/img0007.png" */
static char *page_file_name(const char *fileName, int page)
{
    const char *dot = strrchr(fileName, '.');
    const char *slash = strrchr(fileName, '/');
    size_t base = dot != NULL && (slash == NULL || dot > slash) ? (size_t) (dot - fileName) : strlen(fileName);
    char *name = malloc(strlen(fileName) + 16);
    if (name != NULL) {
        sprintf(name, "%.*s%04d%s", (int) base, fileName, page, fileName + base);
    }
    return name;
}

static void put16(unsigned char *p, unsigned v)
{
    p[0] = (unsigned char) v;
    p[1] = (unsigned char) (v >> 8);
}

static void put32(unsigned char *p, unsigned long v)
{
    p[0] = (unsigned char) v;
    p[1] = (unsigned char) (v >> 8);
    p[2] = (unsigned char) (v >> 16);
    p[3] = (unsigned char) (v >> 24);
}

static void put32be(unsigned char *p, unsigned long v)
{
    p[0] = (unsigned char) (v >> 24);
    p[1] = (unsigned char) (v >> 16);
    p[2] = (unsigned char) (v >> 8);
    p[3] = (unsigned char) v;
}

static int write_rgb_rows(FILE *file, const Image *image)
{
    unsigned char *row = malloc((size_t) image->width * 3);
    int x, y, ok = row != NULL;
    for (y = 0; ok && y < image->height; y++) {
        for (x = 0; x < image->width; x++) {
            rgb_over_white(image->pixels[(size_t) y * image->width + x], row + 3 * x);
        }
        ok = fwrite(row, 3, (size_t) image->width, file) == (size_t) image->width;
    }
    free(row);
    return ok;
}

/* TIFF: little-endian baseline RGB, uncompressed, one strip; each page adds an IFD to the chain */

static void tiff_entry(unsigned char *p, unsigned tag, unsigned type, unsigned long count, unsigned long value)
{
    put16(p, tag);
    put16(p + 2, type);
    put32(p + 4, count);
    put32(p + 8, 0);
    if (type == 3 && count == 1) {
        put16(p + 8, (unsigned) value);
    } else {
        put32(p + 8, value);
    }
}

static int tiff_write_page(Writer *writer, const Image *image)
{
    enum { ENTRIES = 13 };
    unsigned char extra[24], ifd[2 + ENTRIES * 12 + 4], link[4], *e = ifd + 2;
    const unsigned long size = (unsigned long) image->width * image->height * 3;
    const unsigned long dpi = (unsigned long) (page_dpi(writer, image->width, image->height) * 100 + 0.5);
    unsigned long start, pixels, ifdOffset;

    if (fseek(writer->file, 0, SEEK_END) != 0) {
        return 0;
    }
    start = (unsigned long) ftell(writer->file);
    pixels = start + sizeof(extra);
    ifdOffset = pixels + size + (size & 1);

    memset(extra, 0, sizeof(extra));
    put16(extra, 8);                /* bits per sample: 8, 8, 8 */
    put16(extra + 2, 8);
    put16(extra + 4, 8);
    put32(extra + 8, dpi);          /* resolution: dpi * 100 / 100 */
    put32(extra + 12, 100);
    put32(extra + 16, dpi);
    put32(extra + 20, 100);

    put16(ifd, ENTRIES);
    tiff_entry(e, 256, 4, 1, (unsigned long) image->width); e += 12;      /* ImageWidth */
    tiff_entry(e, 257, 4, 1, (unsigned long) image->height); e += 12;     /* ImageLength */
    tiff_entry(e, 258, 3, 3, start); e += 12;                             /* BitsPerSample */
    tiff_entry(e, 259, 3, 1, 1); e += 12;                                 /* Compression: none */
    tiff_entry(e, 262, 3, 1, 2); e += 12;                                 /* PhotometricInterpretation: RGB */
    tiff_entry(e, 273, 4, 1, pixels); e += 12;                            /* StripOffsets */
    tiff_entry(e, 277, 3, 1, 3); e += 12;                                 /* SamplesPerPixel */
    tiff_entry(e, 278, 4, 1, (unsigned long) image->height); e += 12;     /* RowsPerStrip */
    tiff_entry(e, 279, 4, 1, size); e += 12;                              /* StripByteCounts */
    tiff_entry(e, 282, 5, 1, start + 8); e += 12;                         /* XResolution */
    tiff_entry(e, 283, 5, 1, start + 16); e += 12;                        /* YResolution */
    tiff_entry(e, 284, 3, 1, 1); e += 12;                                 /* PlanarConfiguration: chunky */
    tiff_entry(e, 296, 3, 1, 2); e += 12;                                 /* ResolutionUnit: inch */
    put32(e, 0);                                                          /* no next IFD yet */

    if (fwrite(extra, 1, sizeof(extra), writer->file) != sizeof(extra) || !write_rgb_rows(writer->file, image)
            || ((size & 1) && fputc(0, writer->file) == EOF) || fwrite(ifd, 1, sizeof(ifd), writer->file) != sizeof(ifd)) {
        return 0;
    }
    put32(link, ifdOffset);
    if (fseek(writer->file, writer->nextIfd, SEEK_SET) != 0 || fwrite(link, 1, 4, writer->file) != 4) {
        return 0;
    }
    writer->nextIfd = (long) (ifdOffset + 2 + ENTRIES * 12);
    return fflush(writer->file) == 0;
}

/* PNG: RGBA, 8 bits, its zlib stream made of stored (uncompressed) deflate blocks */

static unsigned long crc_table[256];

static unsigned long crc32_update(unsigned long crc, const unsigned char *data, size_t length)
{
    size_t i;
    if (crc_table[1] == 0) {
        unsigned long n;
        for (n = 0; n < 256; n++) {
            unsigned long c = n;
            int k;
            for (k = 0; k < 8; k++) {
                c = c & 1 ? 0xedb88320UL ^ (c >> 1) : c >> 1;
            }
            crc_table[n] = c;
        }
    }
    for (i = 0; i < length; i++) {
        crc = crc_table[(crc ^ data[i]) & 0xff] ^ (crc >> 8);
    }
    return crc;
}

static int png_chunk(FILE *file, const char *type, const unsigned char *data, size_t length)
{
    unsigned char head[8], tail[4];
    unsigned long crc;
    put32be(head, length);
    memcpy(head + 4, type, 4);
    crc = crc32_update(0xffffffffUL, head + 4, 4);
    crc = crc32_update(crc, data, length) ^ 0xffffffffUL;
    put32be(tail, crc);
    return fwrite(head, 1, 8, file) == 8 && (length == 0 || fwrite(data, 1, length, file) == length)
           && fwrite(tail, 1, 4, file) == 4;
}

static int png_write(const char *fileName, const Image *image, double dpi)
{
    static const unsigned char SIGNATURE[8] = {0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
    const size_t rowSize = 1 + (size_t) image->width * 4;
    const size_t rawSize = rowSize * image->height;
    const size_t blocks = (rawSize + 65534) / 65535;
    const size_t zlibSize = 2 + rawSize + 5 * blocks + 4;
    unsigned char header[13], physical[9], *raw = malloc(rawSize), *zlib = malloc(zlibSize), *out;
    unsigned long a = 1, b = 0;
    size_t i, done;
    FILE *file;
    int x, y, ok;

    if (raw == NULL || zlib == NULL) {
        free(raw);
        free(zlib);
        return 0;
    }
    for (y = 0; y < image->height; y++) {
        unsigned char *row = raw + rowSize * y;
        row[0] = 0;                 /* filter: none */
        for (x = 0; x < image->width; x++) {
            jint p = image->pixels[(size_t) y * image->width + x];
            row[1 + 4 * x] = (unsigned char) RED(p);
            row[2 + 4 * x] = (unsigned char) GREEN(p);
            row[3 + 4 * x] = (unsigned char) BLUE(p);
            row[4 + 4 * x] = (unsigned char) ALPHA(p);
        }
    }
    out = zlib;
    *out++ = 0x78;                  /* deflate, 32K window */
    *out++ = 0x01;                  /* no dictionary, fastest; (0x7801 % 31 == 0) */
    for (done = 0; done < rawSize; done += 65535) {
        size_t length = rawSize - done < 65535 ? rawSize - done : 65535;
        *out++ = done + length == rawSize ? 1 : 0;     /* BFINAL, BTYPE 00 (stored) */
        put16(out, (unsigned) length);
        put16(out + 2, (unsigned) (~length & 0xffff));
        memcpy(out + 4, raw + done, length);
        out += 4 + length;
    }
    for (i = 0; i < rawSize; i++) {
        a = (a + raw[i]) % 65521;
        b = (b + a) % 65521;
    }
    put32be(out, (b << 16) | a);
    free(raw);

    put32be(header, (unsigned long) image->width);
    put32be(header + 4, (unsigned long) image->height);
    header[8] = 8;                  /* bit depth */
    header[9] = 6;                  /* RGBA */
    header[10] = 0;
    header[11] = 0;
    header[12] = 0;
    put32be(physical, (unsigned long) (dpi / 0.0254 + 0.5));
    put32be(physical + 4, (unsigned long) (dpi / 0.0254 + 0.5));
    physical[8] = 1;                /* pixels per metre */

    file = fopen(fileName, "wb");
    ok = file != NULL && fwrite(SIGNATURE, 1, 8, file) == 8 && png_chunk(file, "IHDR", header, sizeof(header))
         && png_chunk(file, "pHYs", physical, sizeof(physical));
    for (done = 0; ok && done < zlibSize; done += 1 << 20) {
        ok = png_chunk(file, "IDAT", zlib + done, zlibSize - done < (1 << 20) ? zlibSize - done : 1 << 20);
    }
    ok = ok && png_chunk(file, "IEND", NULL, 0);
    if (file != NULL && fclose(file) != 0) {
        ok = 0;
    }
    free(zlib);
    return ok;
}

/* PDF: objects 1 (catalog) and 2 (pages) are written at close; each page adds image, content, page */

/* A number with 2 decimals, whatever the C locale */
static void pdf_number(char *out, double value)
{
    long hundredths = lround(value * 100);
    const char *sign = hundredths < 0 ? "-" : "";
    hundredths = labs(hundredths);
    sprintf(out, "%s%ld.%02ld", sign, hundredths / 100, hundredths % 100);
}

static int pdf_begin_object(Writer *writer)
{
    int number = writer->objects + 1;
    long *offsets = realloc(writer->offsets, (size_t) (number + 1) * sizeof(long));
    if (offsets == NULL) {
        return 0;
    }
    writer->offsets = offsets;
    writer->offsets[number] = ftell(writer->file);
    writer->objects = number;
    fprintf(writer->file, "%d 0 obj\n", number);
    return number;
}

/*
 * Adds a page showing the image already written as object imageObject (width x height pixels),
 * turned upright for the EXIF orientation and fitted into the configured page.
 */
static int pdf_add_page(Writer *writer, int imageObject, int width, int height, int orientation)
{
    /* the unit square of the image onto the upright box: x = a*u + c*v + e, y = b*u + d*v + f */
    static const int MATRICES[9][6] = {
        {1, 0, 0, 1, 0, 0}, {1, 0, 0, 1, 0, 0}, {-1, 0, 0, 1, 1, 0}, {-1, 0, 0, -1, 1, 1}, {1, 0, 0, -1, 0, 1},
        {0, -1, -1, 0, 1, 1}, {0, -1, 1, 0, 0, 1}, {0, 1, 1, 0, 0, 0}, {0, 1, -1, 0, 1, 0},
    };
    const int *m = MATRICES[orientation >= 1 && orientation <= 8 ? orientation : 0];
    const int turned = orientation >= 5 && orientation <= 8;
    const int shownWidth = turned ? height : width, shownHeight = turned ? width : height;
    double pageWidth, pageHeight, scale, boxWidth, boxHeight, x, y, values[6];
    char numbers[6][32], box[2][32], content[256];
    int contentObject, pageObject, *kids, i;

    page_size(writer, shownWidth, shownHeight, &pageWidth, &pageHeight);
    scale = fmin(pageWidth / shownWidth, pageHeight / shownHeight);
    boxWidth = shownWidth * scale;
    boxHeight = shownHeight * scale;
    x = (pageWidth - boxWidth) / 2;
    y = (pageHeight - boxHeight) / 2;
    values[0] = boxWidth * m[0];
    values[1] = boxHeight * m[1];
    values[2] = boxWidth * m[2];
    values[3] = boxHeight * m[3];
    values[4] = x + boxWidth * m[4];
    values[5] = y + boxHeight * m[5];
    for (i = 0; i < 6; i++) {
        pdf_number(numbers[i], values[i]);
    }
    sprintf(content, "q %s %s %s %s %s %s cm /Im0 Do Q\n",
            numbers[0], numbers[1], numbers[2], numbers[3], numbers[4], numbers[5]);

    contentObject = pdf_begin_object(writer);
    if (contentObject == 0) {
        return 0;
    }
    fprintf(writer->file, "<< /Length %d >>\nstream\n%sendstream\nendobj\n", (int) strlen(content), content);

    pageObject = pdf_begin_object(writer);
    kids = realloc(writer->kids, (size_t) (writer->pages + 1) * sizeof(int));
    if (pageObject == 0 || kids == NULL) {
        return 0;
    }
    writer->kids = kids;
    writer->kids[writer->pages++] = pageObject;
    pdf_number(box[0], pageWidth);
    pdf_number(box[1], pageHeight);
    fprintf(writer->file, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 %s %s] /Resources << /XObject << /Im0 %d 0 R >> >> "
            "/Contents %d 0 R >>\nendobj\n", box[0], box[1], imageObject, contentObject);
    return fflush(writer->file) == 0;
}

static int pdf_write_pixels(Writer *writer, const Image *image, int orientation)
{
    int imageObject = pdf_begin_object(writer);
    if (imageObject == 0) {
        return 0;
    }
    fprintf(writer->file, "<< /Type /XObject /Subtype /Image /Width %d /Height %d /ColorSpace /DeviceRGB "
            "/BitsPerComponent 8 /Length %lu >>\nstream\n", image->width, image->height,
            (unsigned long) image->width * image->height * 3);
    if (!write_rgb_rows(writer->file, image)) {
        return 0;
    }
    fprintf(writer->file, "\nendstream\nendobj\n");
    return pdf_add_page(writer, imageObject, image->width, image->height, orientation);
}

/* The size and components of a JPEG, from its SOF marker */
static int jpeg_info(const unsigned char *data, size_t length, int *width, int *height, int *components)
{
    size_t i = 2;
    if (length < 4 || data[0] != 0xff || data[1] != 0xd8) {
        return 0;
    }
    while (i + 4 <= length) {
        unsigned marker;
        if (data[i] != 0xff) {
            return 0;
        }
        marker = data[i + 1];
        if (marker == 0xff) {
            i++;
        } else if (marker == 0x01 || (marker >= 0xd0 && marker <= 0xd7)) {
            i += 2;
        } else if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
            if (i + 10 > length) {
                return 0;
            }
            *height = data[i + 5] << 8 | data[i + 6];
            *width = data[i + 7] << 8 | data[i + 8];
            *components = data[i + 9];
            return *width > 0 && *height > 0 && (*components == 1 || *components == 3 || *components == 4);
        } else if (marker == 0xd9 || marker == 0xda) {
            return 0;
        } else {
            i += 2 + (size_t) (data[i + 2] << 8 | data[i + 3]);
        }
    }
    return 0;
}

/* The whole file in memory; returns its length, or -1 */
static long read_file(const char *path, unsigned char **data)
{
    FILE *in = fopen(path, "rb");
    long length = -1;

    *data = NULL;
    if (in == NULL) {
        return -1;
    }
    if (fseek(in, 0, SEEK_END) == 0 && (length = ftell(in)) > 0 && fseek(in, 0, SEEK_SET) == 0
            && (*data = malloc((size_t) length)) != NULL && fread(*data, 1, (size_t) length, in) != (size_t) length) {
        free(*data);
        *data = NULL;
    }
    fclose(in);
    return *data != NULL ? length : -1;
}

/* Puts a JPEG into the PDF as it is (DCTDecode) */
static int pdf_write_jpeg(Writer *writer, const unsigned char *data, long length, int orientation)
{
    static const char *SPACES[5] = {NULL, "/DeviceGray", NULL, "/DeviceRGB", "/DeviceCMYK"};
    int width, height, components, imageObject, ok;

    if (!jpeg_info(data, (size_t) length, &width, &height, &components) || (imageObject = pdf_begin_object(writer)) == 0) {
        return 0;
    }
    fprintf(writer->file, "<< /Type /XObject /Subtype /Image /Width %d /Height %d /ColorSpace %s "
            "/BitsPerComponent 8 /Filter /DCTDecode /Length %ld >>\nstream\n", width, height, SPACES[components], length);
    ok = fwrite(data, 1, (size_t) length, writer->file) == (size_t) length;
    fprintf(writer->file, "\nendstream\nendobj\n");
    return ok && pdf_add_page(writer, imageObject, width, height, orientation);
}

/* Puts any other image into the PDF as pixels, decoded by BitmapFactory.decodeByteArray */
static int pdf_write_encoded(JNIEnv *env, Writer *writer, const unsigned char *data, long length, int orientation)
{
    jclass factory = (*env)->FindClass(env, "android/graphics/BitmapFactory");
    jbyteArray bytes = (*env)->NewByteArray(env, (jsize) length);
    jobject bitmap;
    Image image;
    int ok = 0;

    if (bytes == NULL) {
        return 0;
    }
    (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) length, (const jbyte *) data);
    bitmap = (*env)->CallStaticObjectMethod(env, factory,
            (*env)->GetStaticMethodID(env, factory, "decodeByteArray", "([BII)Landroid/graphics/Bitmap;"), bytes, 0, (jint) length);
    if (!(*env)->ExceptionCheck(env) && read_bitmap(env, bitmap, &image)) {
        ok = pdf_write_pixels(writer, &image, orientation);
        image_free(&image);
    }
    (*env)->DeleteLocalRef(env, bytes);
    return ok;
}

static int pdf_finish(Writer *writer)
{
    long xref;
    int i;

    writer->offsets[1] = ftell(writer->file);
    fprintf(writer->file, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
    writer->offsets[2] = ftell(writer->file);
    fprintf(writer->file, "2 0 obj\n<< /Type /Pages /Kids [");
    for (i = 0; i < writer->pages; i++) {
        fprintf(writer->file, "%s%d 0 R", i > 0 ? " " : "", writer->kids[i]);
    }
    fprintf(writer->file, "] /Count %d >>\nendobj\n", writer->pages);
    xref = ftell(writer->file);
    fprintf(writer->file, "xref\n0 %d\n0000000000 65535 f \n", writer->objects + 1);
    for (i = 1; i <= writer->objects; i++) {
        fprintf(writer->file, "%010ld 00000 n \n", writer->offsets[i]);
    }
    fprintf(writer->file, "trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%ld\n%%%%EOF\n", writer->objects + 1, xref);
    return !ferror(writer->file);
}

/* Ends the open file. A TIFF or PDF without a page is no image file: it is removed */
static int writer_close(Writer *writer)
{
    int ok = 1;
    if (writer->file != NULL) {
        if (writer->pages == 0) {
            fclose(writer->file);
            remove(writer->fileName);
            ok = 0;
        } else {
            if (writer->type == TYPE_PDF) {
                ok = pdf_finish(writer);
            }
            if (fclose(writer->file) != 0) {
                ok = 0;
            }
        }
        writer->file = NULL;
    }
    free(writer->fileName);
    free(writer->offsets);
    free(writer->kids);
    writer->fileName = NULL;
    writer->offsets = NULL;
    writer->kids = NULL;
    writer->pages = 0;
    writer->objects = 0;
    return ok;
}

static int writer_open(JNIEnv *env, Writer *writer, jstring fileName)
{
    static const unsigned char TIFF_HEADER[8] = {'I', 'I', 42, 0, 0, 0, 0, 0};
    writer_close(writer);
    writer->fileName = copy_string(env, fileName);
    if (writer->fileName == NULL) {
        return 0;
    }
    if (writer->type == TYPE_PNG) {
        return 1;
    }
    writer->file = fopen(writer->fileName, "wb+");
    if (writer->file == NULL) {
        return 0;
    }
    if (writer->type == TYPE_TIFF) {
        writer->nextIfd = 4;
        return fwrite(TIFF_HEADER, 1, 8, writer->file) == 8;
    }
    writer->objects = 2;
    writer->offsets = calloc(3, sizeof(long));
    fprintf(writer->file, "%%PDF-1.4\n%%\xe2\xe3\xcf\xd3\n");
    return writer->offsets != NULL && !ferror(writer->file);
}

JNIEXPORT jlong JNICALL Java_com_alvizo_imagesdk_ImageWriterNative_nativeInit(JNIEnv *env, jclass cls, jint type, jobject application)
{
    Writer *writer;
    (void) env;
    (void) cls;
    (void) application;
    if (type != TYPE_TIFF && type != TYPE_PDF && type != TYPE_PNG) {
        return 0;
    }
    writer = calloc(1, sizeof(Writer));
    if (writer == NULL) {
        return 0;
    }
    writer->type = type;
    writer->compression = 100;
    return (jlong) (intptr_t) writer;
}

JNIEXPORT void JNICALL Java_com_alvizo_imagesdk_ImageWriterNative_nativeDestroy(JNIEnv *env, jclass cls, jlong instance)
{
    Writer *writer = (Writer *) (intptr_t) instance;
    (void) env;
    (void) cls;
    if (writer != NULL) {
        writer_close(writer);
        free(writer);
    }
}

JNIEXPORT jboolean JNICALL Java_com_alvizo_imagesdk_ImageWriterNative_nativeOpen(JNIEnv *env, jclass cls, jlong instance, jstring fileName)
{
    Writer *writer = (Writer *) (intptr_t) instance;
    (void) cls;
    return writer != NULL && writer_open(env, writer, fileName);
}

JNIEXPORT jboolean JNICALL Java_com_alvizo_imagesdk_ImageWriterNative_nativeConfigure(JNIEnv *env, jclass cls, jlong instance, jobject params)
{
    Writer *writer = (Writer *) (intptr_t) instance;
    (void) cls;
    return writer != NULL && configure(env, writer, params);
}

/* Adds the image as a page; returns the name of the file written, or null */
JNIEXPORT jstring JNICALL Java_com_alvizo_imagesdk_ImageWriterNative_nativeWrite(JNIEnv *env, jclass cls, jlong instance, jobject meta)
{
    Writer *writer = (Writer *) (intptr_t) instance;
    Image image, turned;
    jstring result = NULL;
    int orientation;
    (void) cls;

    if (writer == NULL || writer->fileName == NULL || !read_meta_image(env, meta, &image)) {
        return NULL;
    }
    orientation = meta_orientation(env, meta);
    if (writer->type == TYPE_PDF) {
        if (pdf_write_pixels(writer, &image, orientation)) {
            result = (*env)->NewStringUTF(env, writer->fileName);
        }
    } else if (upright(&image, orientation, &turned)) {
        const double dpi = page_dpi(writer, turned.width, turned.height);
        if (writer->type == TYPE_TIFF) {
            if (tiff_write_page(writer, &turned)) {
                writer->pages++;
                result = (*env)->NewStringUTF(env, writer->fileName);
            }
        } else {
            char *name = writer->pages == 0 ? strdup(writer->fileName) : page_file_name(writer->fileName, writer->pages);
            if (name != NULL && png_write(name, &turned, dpi)) {
                writer->pages++;
                result = (*env)->NewStringUTF(env, name);
            }
            free(name);
        }
        image_free(&turned);
    }
    image_free(&image);
    return result;
}

JNIEXPORT jboolean JNICALL Java_com_alvizo_imagesdk_ImageWriterNative_nativeClose(JNIEnv *env, jclass cls, jlong instance)
{
    Writer *writer = (Writer *) (intptr_t) instance;
    (void) env;
    (void) cls;
    return writer != NULL && writer_close(writer);
}

/*
 * ImageFileWriterNative: adds an image file to the open PDF as a page, a JPEG (type 0) as it is, a
 * PNG (type 1) decoded through BitmapFactory. Returns the PDF's name, or null.
 */
JNIEXPORT jstring JNICALL Java_com_alvizo_imagesdk_ImageFileWriterNative_nativeWriteFile(JNIEnv *env, jclass cls, jlong instance,
        jstring filePath, jint type, jint orientation)
{
    Writer *writer = (Writer *) (intptr_t) instance;
    unsigned char *data;
    char *path;
    long length;
    int ok = 0;
    (void) cls;

    if (writer == NULL || writer->type != TYPE_PDF || writer->file == NULL || (path = copy_string(env, filePath)) == NULL) {
        return NULL;
    }
    length = read_file(path, &data);
    if (length > 0) {
        if (type == 0) {
            ok = pdf_write_jpeg(writer, data, length, orientation);
        } else if (type == 1) {
            ok = pdf_write_encoded(env, writer, data, length, orientation);
        }
    }
    free(data);
    free(path);
    return ok ? (*env)->NewStringUTF(env, writer->fileName) : NULL;
}
