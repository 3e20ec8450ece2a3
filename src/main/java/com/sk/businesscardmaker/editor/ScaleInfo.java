package com.sk.businesscardmaker.editor;

/**
 * How the canvas is shown in the editor view: canvas-to-view scale and the canvas's offset.
 */
public class ScaleInfo {

    public float scaleX = 1f;
    public float scaleY = 1f;
    public float canvasLeft;
    public float canvasTop;

    public ScaleInfo() {
    }

    public ScaleInfo(float scaleX, float scaleY, float canvasLeft, float canvasTop) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.canvasLeft = canvasLeft;
        this.canvasTop = canvasTop;
    }
}
