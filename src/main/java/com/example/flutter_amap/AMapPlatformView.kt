/*
 * Embeds a texture-backed map in Flutter as a platform view and drives it through a method channel
 * that belongs to that one view. Init creates the map view, sets up its UI and location layer,
 * then registers the call handler; dispose takes these down in the opposite order. Calls from Dart
 * can recentre the camera, fit two corners into view, or place the single marker. A new marker
 * first appears with a default red pin. When an image URL is given, a worker thread downloads the
 * image, fits it to the marker size, cuts it to a circle and posts it back to the main thread,
 * which applies it only if that marker is still the current one.
 */
package com.example.flutter_amap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.view.View
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import java.net.URL

/**
 * 高德地图视图
 * 使用 TextureView 模式
 */
class AMapPlatformView(
    private val context: Context,
    messenger: BinaryMessenger,
    viewId: Int,
    args: Map<String?, Any?>?
) : PlatformView, MethodChannel.MethodCallHandler {

    /**
     * The native view handed to Flutter by getView; init calls onCreate on it and dispose calls
     * onDestroy.
     */
    private val mapView: TextureMapView = TextureMapView(context)
    /**
     * Set once in init and cleared in dispose, so any map call that uses ?. after dispose does
     * nothing.
     */
    private var aMap: AMap? = null
    /**
     * The single marker this view shows. addMarker replaces it, dispose clears it, and
     * applyMarkerIcon compares a pending icon's marker against it by identity.
     */
    private var headsetMarker: Marker? = null
    /**
     * The channel name includes viewId, so each map instance gets its own channel, and the Dart
     * side must build the same name to reach it.
     */
    private val methodChannel: MethodChannel = MethodChannel(
        messenger,
        "flutter_amap_view_${viewId}"
    )

    /**
     * onCreate must run before mapView.map is read. The handler is registered last, so no Dart
     * call can reach a map that is not yet configured.
     */
    init {
        mapView.onCreate(null)
        aMap = mapView.map
        setupMap()
        methodChannel.setMethodCallHandler(this)
    }

    /**
     * 配置地图默认设置
     */
    private fun setupMap() {
        // If the view has no map, the defaults are skipped and the view keeps the SDK's own
        // settings.
        val map = aMap ?: return
        
        // 配置地图UI
        val uiSettings = map.uiSettings
        // All four built-in overlay controls are turned off, so only the map itself is drawn.
        uiSettings.isZoomControlsEnabled = false
        uiSettings.isScaleControlsEnabled = false
        uiSettings.isMyLocationButtonEnabled = false
        uiSettings.isCompassEnabled = false
        
        // 配置定位图层
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationType(5)
        myLocationStyle.interval(2000)
        // Transparent stroke and fill colours hide the outline and the shaded area drawn around
        // the location point.
        myLocationStyle.strokeColor(android.graphics.Color.TRANSPARENT)
        myLocationStyle.radiusFillColor(android.graphics.Color.TRANSPARENT)
        map.myLocationStyle = myLocationStyle
        // Location display is switched on only after the style is assigned, so the layer starts
        // with these settings.
        map.isMyLocationEnabled = true
    }

    override fun getView(): View {
        return mapView
    }

    /**
     * The handler is removed first so no call arrives during teardown. Nulling headsetMarker makes
     * any icon still loading fail the identity check in applyMarkerIcon. The map view is destroyed
     * last.
     */
    override fun dispose() {
        methodChannel.setMethodCallHandler(null)
        headsetMarker?.remove()
        headsetMarker = null
        aMap?.clear()
        aMap = null
        mapView.onDestroy()
    }

    /**
     * Each branch answers exactly once, with success or INVALID_ARGUMENT. success is sent even
     * when aMap is already null and nothing on the map changed.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "setCenter" -> {
                val latitude = call.argument<Double>("latitude")
                val longitude = call.argument<Double>("longitude")
                val zoomLevel = call.argument<Double>("zoomLevel")
                
                // Only latitude and longitude are required. A missing zoomLevel falls back to 16,
                // so a call with only coordinates moves the camera there at zoom 16f with no
                // animation.
                if (latitude != null && longitude != null) {
                    val latLng = LatLng(latitude, longitude)
                    aMap?.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            latLng,
                            zoomLevel?.toFloat() ?: 16f
                        )
                    )
                    result.success(null)
                } else {
                    result.error("INVALID_ARGUMENT", "Latitude or longitude missing", null)
                }
            }
            
            "addMarker" -> {
                val latitude = call.argument<Double>("latitude")
                val longitude = call.argument<Double>("longitude")
                val title = call.argument<String>("title")
                val imageUrl = call.argument<String>("imageUrl")
                val width = call.argument<Double>("width")
                val height = call.argument<Double>("height")
                
                // title, imageUrl, width and height may each be absent; addMarker handles each
                // null.
                if (latitude != null && longitude != null) {
                    addMarker(latitude, longitude, title, imageUrl, width, height)
                    result.success(null)
                } else {
                    result.error("INVALID_ARGUMENT", "Latitude or longitude missing", null)
                }
            }
            
            "zoomToSpan" -> {
                val startLat = call.argument<Double>("startLat")
                val startLng = call.argument<Double>("startLng")
                val endLat = call.argument<Double>("endLat")
                val endLng = call.argument<Double>("endLng")
                
                // All four coordinates are required. Unlike setCenter, this branch animates the
                // camera.
                if (startLat != null && startLng != null && endLat != null && endLng != null) {
                    zoomToSpan(startLat, startLng, endLat, endLng)
                    result.success(null)
                } else {
                    result.error("INVALID_ARGUMENT", "Coordinates missing", null)
                }
            }
            
            else -> result.notImplemented()
        }
    }

    /**
     * 添加标记点
     */
    private fun addMarker(
        latitude: Double,
        longitude: Double,
        title: String?,
        imageUrl: String?,
        width: Double?,
        height: Double?
    ) {
        // 移除旧标记
        headsetMarker?.remove()
        
        // The previous marker has just been removed from the map, so at most one marker from this
        // view is on the map at any time.
        val position = LatLng(latitude, longitude)
        
        // 创建默认标记
        val markerOptions = MarkerOptions()
            .position(position)
            .title(title)
            .draggable(false)
            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
        
        // The red pin shows at once so the point is visible while any image loads. If aMap is
        // null, headsetMarker becomes null and no marker is shown.
        headsetMarker = aMap?.addMarker(markerOptions)
        
        // 如果有自定义图片URL，异步加载
        if (imageUrl != null && imageUrl.isNotEmpty()) {
            // The worker keeps this exact instance, so a result that arrives after another
            // addMarker call or after dispose is dropped rather than applied to the wrong marker.
            val marker = headsetMarker
            // The URL fetch blocks, so it runs on a plain background thread instead of the main
            // thread that calls onMethodCall.
            Thread {
                loadMarkerIcon(imageUrl, width, this, height, marker)
            }.start()
        }
    }

    /**
     * 缩放到指定区域
     */
    private fun zoomToSpan(startLat: Double, startLng: Double, endLat: Double, endLng: Double) {
        // The builder takes the points in any order, so the start and end points need not be the
        // south-west and north-east corners.
        val boundsBuilder = LatLngBounds.Builder()
        boundsBuilder.include(LatLng(startLat, startLng))
        boundsBuilder.include(LatLng(endLat, endLng))
        
        val bounds = boundsBuilder.build()
        // The bounds are fitted with a padding of 100 on each side, so both points stay clear of
        // the view edges.
        aMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
    }

    /**
     * 将dp转换为px
     */
    private fun dp2px(dp: Float): Int {
        val density = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 33 dp at density
        // 2.625 is 86.625, plus 0.5 gives 87.125, which becomes 87.
        return (dp * density + 0.5f).toInt()
    }

    /**
     * 将Bitmap裁剪为圆形
     */
    private fun getCircularBitmap(bitmap: Bitmap): Bitmap {
        // The output has the same size as the input; everything outside the circle ends up fully
        // transparent.
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        
        paint.isAntiAlias = true
        // Clears the new canvas to transparent, so only the circle drawn next holds any alpha.
        canvas.drawARGB(0, 0, 0, 0)
        // Only this colour's alpha matters. Under SRC_IN the bitmap is drawn only where the circle
        // is opaque, and the grey itself never shows.
        paint.color = 0xFF424242.toInt()
        // The radius is half the width. For the square bitmaps made in loadMarkerIcon, this circle
        // touches all four edges.
        canvas.drawCircle(
            bitmap.width / 2f,
            bitmap.height / 2f,
            bitmap.width / 2f,
            paint
        )
        
        // SRC_IN keeps each source pixel scaled by the alpha already on the canvas, so pixels
        // inside the circle stay and pixels outside disappear.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)
        
        return output
    }

    companion object {
        /**
         * 加载标记图标
         */
        private fun loadMarkerIcon(
            imageUrl: String,
            width: Double?,
            view: AMapPlatformView,
            height: Double?,
            marker: Marker?
        ) {
            // Runs on the worker thread started by addMarker. Any network or decode exception is
            // printed, and the marker keeps its red pin.
            try {
                val url = URL(imageUrl)
                // decodeStream returns null for data it cannot decode; that case falls through
                // with no change to the marker.
                val bitmap = url.openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
                
                if (bitmap != null) {
                    // A given width is converted from dp to pixels, but the 150 fallback is used
                    // as pixels directly, so no size means a 150 by 150 px icon.
                    val markWidth = width?.let { view.dp2px(it.toFloat()) } ?: 150
                    val markHeight = height?.let { view.dp2px(it.toFloat()) } ?: 150
                    
                    // 创建处理后的图片
                    val processedBitmap = Bitmap.createBitmap(markWidth, markHeight, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(processedBitmap)
                    
                    // 计算绘制区域
                    val originalWidth = bitmap.width.toFloat()
                    val originalHeight = bitmap.height.toFloat()
                    val originalAspect = originalWidth / originalHeight
                    val viewAspect = markWidth.toFloat() / markHeight.toFloat()
                    
                    // Fits the image inside the marker box without cropping. For example, a
                    // 400x200 image has aspect 2 against a 150x150 box with aspect 1. drawHeight
                    // is 150 / 2 = 75, so the image fills the rect (0, 37.5, 150, 112.5) and
                    // leaves transparent bands above and below.
                    val drawRect = if (originalAspect > viewAspect) {
                        val drawHeight = markWidth / originalAspect
                        RectF(
                            0f,
                            (markHeight - drawHeight) / 2,
                            markWidth.toFloat(),
                            (markHeight + drawHeight) / 2
                        )
                    } else {
                        // An image that is taller than the box is centred horizontally instead;
                        // for example, aspect 0.5 in a 150x150 box gives a width of 75, spanning x
                        // from 37.5 to 112.5.
                        val drawWidth = markHeight * originalAspect
                        RectF(
                            (markWidth - drawWidth) / 2,
                            0f,
                            (markWidth + drawWidth) / 2,
                            markHeight.toFloat()
                        )
                    }
                    
                    // 绘制图片
                    canvas.drawBitmap(bitmap, null, drawRect, null)
                    
                    // 转换为圆形
                    val circularBitmap = view.getCircularBitmap(processedBitmap)
                    // The descriptor is built here on the worker thread; only applying it to the
                    // marker is passed to the main thread.
                    val markerIcon = BitmapDescriptorFactory.fromBitmap(circularBitmap)
                    
                    // 在主线程更新标记
                    Handler(Looper.getMainLooper()).post {
                        // Posting to the main looper puts the marker update on the same thread
                        // where addMarker and dispose change headsetMarker.
                        applyMarkerIcon(view, markerIcon, marker)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The check uses ===, so only the very marker instance the download started for gets the
         * icon, not an equal one. A null marker matches only after dispose, and setIcon is then
         * skipped through ?.
         */
        private fun applyMarkerIcon(view: AMapPlatformView, markerIcon: BitmapDescriptor?, marker: Marker?) {
            // If the view was disposed or a newer marker replaced this one, nothing changes.
            if (view.headsetMarker === marker) marker?.setIcon(markerIcon)
        }
    }
}
