/*
 * Mutable top-level flags shared across the whole process, reset on each restart.
 */
package com.norsaria.jo3an

var firstTime = true
var appUpdateType = 0
var showDialogReview = true
