package com.alvizo.docimageproc;

public final class R {
}
