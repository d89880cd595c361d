/*
 * Declares only a private log tag, visible within this file alone.
 */
@file:JvmName("InkRecognitionDataKt")

package com.norletor.bindings.magicmarker.models

private const val TAG = "InkRecognitionData"
