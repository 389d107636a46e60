/*
 * Shows an intro screen for one image feature, chosen by the integer "type" extra, then sends the
 * user on to the image picker for that feature. initViews reads the type and fills in the title,
 * the message and a Lottie animation, or a static image for type 25. It also binds the back and
 * use buttons. The use button runs requestPermissions, then openImagePicker, which starts the
 * picker with the same type and closes this screen. onActivityResult can also reach
 * openImagePicker through checkStorageAccess. displayType is the only state shared between these
 * steps, and the animation is paused in onStop, resumed in onRestart and cancelled in onDestroy.
 */
package com.app.home.ui.cartoon

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import com.bs.camera.fudge.R
import com.soldero.base.BaseLoadingActivity
import com.camera.ui.splash.SplashActivity
import com.soldero.ssjahzn.ygjsmnc.imagepicker.ImagePickerActivity
import app.util.ext.checkPermission
import app.util.ext.checkStorageAccess
import app.util.ext.getRequestCode
import app.util.ext.getStoragePermissions
import app.util.ext.runOnStorage
import app.core.util.StatusBarHelper
import app.core.util.ThrottledClicks
import kotlinx.android.synthetic.main.activity_functional_display.*

class FunctionalDisplayActivity : BaseLoadingActivity() {

    //编辑图片类型
    private var displayType = 1
    override fun getLayoutId() = R.layout.activity_functional_display

    // Left empty, because everything this screen shows comes from the launch intent in initViews.
    override fun initData() {}

    override fun initViews(savedInstanceState: Bundle?) {

        // A non-null bundle means the system is recreating this activity after it was torn down,
        // so the app restarts from the splash screen instead. The rest of initViews still runs
        // after this launch.
        if (savedInstanceState != null) {  //异常情况下处理
            val intent = Intent(this, SplashActivity::class.java)
            // NEW_TASK together with CLEAR_TASK removes every activity in the existing task before
            // the splash screen starts, which takes this screen off the back stack too.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }

        StatusBarHelper.setTitleBar(this, ll_functional_display_all)
        // The type switch and both button bindings sit inside this block, so they run only when
        // the launch intent is non-null.
        intent?.apply {
            // The type defaults to 1 when the extra is absent, and the same value is forwarded to
            // the picker in openImagePicker. Values with no branch below (14–22, 24, above 25) keep the
            // layout's own title, message and image, but both buttons are still bound.
            displayType = getIntExtra("type", 1)
            // Each Lottie branch sets the images folder before loading data.json, so that image
            // assets named in the composition resolve under that folder, and only then starts
            // playback. For example, type 6 loads display_rxkt/data.json with images from
            // display_rxkt/images.
            when (displayType) {
                1 -> {

                    functional_display_title.text = "漫画脸"
                    functional_display_message.text = "一键生成专属你的漫画神颜"
                    lottie_functional_display.setImageAssetsFolder("display_mhl/images")
                    lottie_functional_display.setAnimation("display_mhl/data.json")
                    lottie_functional_display.playAnimation()
                }
                2 -> {

                    functional_display_title.text = "老照片修复"
                    functional_display_message.text = "无损修复高清画质，还原你记忆中的色彩"

                    lottie_functional_display.setImageAssetsFolder("display_lzpxf/images")
                    lottie_functional_display.setAnimation("display_lzpxf/data.json")
                    lottie_functional_display.playAnimation()

                }
                3 -> {

                    functional_display_title.text = "智能变美"
                    functional_display_message.text = "智能匹配美颜数值，质感人像一键get"
                    lottie_functional_display.setImageAssetsFolder("display_znbm/images")
                    lottie_functional_display.setAnimation("display_znbm/data.json")
                    lottie_functional_display.playAnimation()
                }
                4 -> {

                    functional_display_title.text = "人像年龄变换"
                    // An empty string here clears the layout's default message instead of leaving
                    // it on screen. Types 8 and 9 do the same.
                    functional_display_message.text = ""
                    lottie_functional_display.setImageAssetsFolder("display_nlbh/images")
                    lottie_functional_display.setAnimation("display_nlbh/data.json")
                    lottie_functional_display.playAnimation()
                }
                5 -> {

                    functional_display_title.text = "活照片"
                    functional_display_message.text = "智能图片插帧功能，让你的图片“动”起来"
                    lottie_functional_display.setImageAssetsFolder("display_hzp/images")
                    lottie_functional_display.setAnimation("display_hzp/data.json")
                    lottie_functional_display.playAnimation()
                }
                6 -> {

                    functional_display_title.text = "人像抠图"
                    functional_display_message.text = "智能抠图，发丝级细节处理"
                    lottie_functional_display.setImageAssetsFolder("display_rxkt/images")
                    lottie_functional_display.setAnimation("display_rxkt/data.json")
                    lottie_functional_display.playAnimation()
                }
                7 -> {

                    functional_display_title.text = "人像融合"
                    functional_display_message.text = "趣味玩法 秒变人脸"
                    lottie_functional_display.setImageAssetsFolder("display_rxrh/images")
                    lottie_functional_display.setAnimation("display_rxrh/data.json")
                    lottie_functional_display.playAnimation()
                }
                8 -> {

                    functional_display_title.text = "百变发型"
                    functional_display_message.text = ""
                    lottie_functional_display.setImageAssetsFolder("display_bbfx/images")
                    lottie_functional_display.setAnimation("display_bbfx/data.json")
                    lottie_functional_display.playAnimation()
                }
                9 -> {

                    functional_display_title.text = "希区柯克"
                    functional_display_message.text = ""
                    lottie_functional_display.setImageAssetsFolder("display_xqkk/images")
                    lottie_functional_display.setAnimation("display_xqkk/data.json")
                    lottie_functional_display.playAnimation()
                }
                10 -> {

                    functional_display_title.text = "图片流动"
                    functional_display_message.text = "让图片动起来，焕发自然活力"
                    lottie_functional_display.setImageAssetsFolder("display_tpld/images")
                    lottie_functional_display.setAnimation("display_tpld/data.json")
                    lottie_functional_display.playAnimation()
                }
                11 -> {

                    functional_display_title.text = "图片拉伸修复"
                    functional_display_message.text = "自动识别图像，修复过度拉伸"
                    lottie_functional_display.setImageAssetsFolder("display_lsxf/images")
                    lottie_functional_display.setAnimation("display_lsxf/data.json")
                    lottie_functional_display.playAnimation()
                }
                12 -> {

                    functional_display_title.text = "风格转换"
                    functional_display_message.text = "转换图片风格，打造艺术效果"
                    lottie_functional_display.setImageAssetsFolder("display_fgzh/images")
                    lottie_functional_display.setAnimation("display_fgzh/data.json")
                    lottie_functional_display.playAnimation()
                }

                13 -> {

                    functional_display_title.text = "人像特效"
                    functional_display_message.text = "多种风格特效，自拍更吸睛"
                    lottie_functional_display.setImageAssetsFolder("display_rxtx/images")
                    lottie_functional_display.setAnimation("display_rxtx/data.json")
                    lottie_functional_display.playAnimation()
                }

                23 -> {

                    functional_display_title.text = "图片超分辨率"
                    functional_display_message.text = "无损放大优化，图片瞬间清晰"
                    lottie_functional_display.setImageAssetsFolder("display_tpcfbl/images")
                    lottie_functional_display.setAnimation("display_tpcfbl/data.json")
                    lottie_functional_display.playAnimation()
                }

                // Type 25 shows a mipmap through setImageResource instead of loading a
                // composition, so this branch calls no playAnimation.
                25 -> {

                    functional_display_title.text = "图片评分"
                    functional_display_message.text = "AI智能打分，精确解析图片质量"
                    lottie_functional_display.setImageResource(R.mipmap.pic_scoring)
                }

            }

            // Back only closes the screen and passes nothing back to the caller.
            ThrottledClicks.bindClick(functional_display_back, object : ThrottledClicks.ClickAction {
                override fun run() {
                    finish()
                }
            })
            // The use button starts the permission check, and the picker opens only from that
            // check's callback.
            ThrottledClicks.bindClick(tv_functional_display_immediate_use, object : ThrottledClicks.ClickAction {
                override fun run() {
                    //点击 立即使用
                    requestPermissions()
                }
            })


        }
    }

    override fun onRestart() {
        super.onRestart()
        // onRestart follows an earlier onStop, so this resumes the animation that onStop paused.
        lottie_functional_display.playAnimation()
    }

    override fun onStop() {
        super.onStop()
        // This is paired with onRestart so the animation does not keep running while the screen is
        // hidden.
        lottie_functional_display.pauseAnimation()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling in onDestroy stops the animation for good once the activity is gone. Unlike
        // the pause in onStop, nothing resumes it afterwards.
        lottie_functional_display.cancelAnimation()
    }

    // Suppresses lint's warning about an ignored return value for the call below.
    @SuppressLint("CheckResult")
    private fun requestPermissions() {

        //请求所需权限
        checkPermission(getStoragePermissions(), 2) {
                openImagePicker()

        }
    }

    // Uses displayType as set in initViews, so it must not run before initViews has read the
    // intent.
    fun openImagePicker() {

        // This is also reached from onActivityResult. The picker opens from runOnStorage's
        // block.
        runOnStorage {
            //选择图片界面
            val intent = Intent(this, ImagePickerActivity::class.java)
            // The picker receives the same type that picked this screen's content. For example, a
            // launch with type 23 opens the picker with type 23.
            intent.putExtra("type", displayType)
            // Always false from this screen.
            intent.putExtra("isCameraToGallery", false)
            startActivity(intent)

            // Finishing right after starting the picker takes this intro screen off the back
            // stack, so leaving the picker does not return here.
            finish()
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results carrying getRequestCode() are handled. The picker is retried from here.
        if (requestCode == getRequestCode()) {
            // After the result arrives, checkStorageAccess decides whether openImagePicker runs.
            // When it does, this follows the same path as the use button, including finishing the
            // screen.
            checkStorageAccess {
                openImagePicker()

            }
        }

    }
}
