/*
 * Turns an image file into a Base64 JPEG string scaled to fit 512 by 512 pixels, and shows a file
 * in an ImageView through Glide. encodedImage reads the file, passes the bitmap to
 * getResizedBitmap, compresses the result as JPEG at quality 100 and encodes the bytes.
 * setLocalImage adds a circle crop only when applyCircle is true.
 */
package net.brivevia.remit

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

fun encodedImage(path: String):String?{
    val imagefile = File(path)
    var fis: FileInputStream? = null
    try {
        fis = FileInputStream(imagefile)
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
    }
    val bitmap = BitmapFactory.decodeStream(fis)
    val resizedBitmap = getResizedBitmap(bitmap,512,512)
    val baos = ByteArrayOutputStream()
    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
    val b = baos.toByteArray()
    return  Base64.encodeToString(b,Base64.DEFAULT)
}

fun getResizedBitmap(image: Bitmap?, maxHeight: Int, maxWidth: Int): Bitmap {
    var width = maxWidth
    var height = maxHeight
    // The ratio picks the fixed side. For example, 1024x768 gives 1.333, which keeps width 512 and
    // sets height to 384. 600x1200 gives 0.5, which keeps height 512 and sets width to 256. A
    // square image gives exactly 1, which goes to the else branch and stays 512x512.
    val bitmapRatio = image!!.width.toFloat() / image.height.toFloat()
    if (bitmapRatio > 1) {
        height = (width / bitmapRatio).toInt()
    }else {
        width = (height * bitmapRatio).toInt()
    }
    return Bitmap.createScaledBitmap(image, width, height, true)
}

fun ImageView.setLocalImage(file: String, applyCircle: Boolean = false){
    val local =Glide.with(this)
        .load(file)
    if(applyCircle)
        local.apply(RequestOptions.circleCropTransform()).into(this)
    else
        local.into(this)
}
