/*
 * A screen fragment that wires click handlers onto its views and opens other screens from them.
 * All wiring happens in initViews, which reads views through requireView(), so it may only run
 * while the fragment's view exists. Agreement, feedback and settings clicks go through runCallback
 * straight to ActivityLauncher. The five function tiles also nest runOnStorage inside runCallback,
 * then pass an integer code through openType and launchFunction to start
 * FunctionalDisplayActivity.
 */
package com.soldero.home

import android.content.Intent
import android.graphics.Paint
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.util.ext.runOnStorage
import app.util.ext.runCallback
import app.core.util.StatusBarHelper
import app.core.util.ThrottledClicks
import com.bs.camera.fudge.R
import com.soldero.base.BaseFragment
import com.app.home.ui.cartoon.FunctionalDisplayActivity
import com.camera.main.setting.FeedbackActivity
import com.camera.main.setting.SettingsActivity
import app.ui.launch.ActivityLauncher

class MineFragment : BaseFragment() {
    override fun getLayoutId(): Int
        = R.layout.fragment_mine

    /**
     * requireView() throws IllegalStateException when there is no view, so this must not be called
     * before the view is created or after it is destroyed.
     */
    override fun initViews() {

        StatusBarHelper.setTitleBar(requireActivity(), requireView().findViewById(R.id.rl_top))

        // Assigning the flags, rather than or-ing them in, leaves UNDERLINE_TEXT_FLAG as the only
        // flag on this text's paint.
        requireView().findViewById<AppCompatTextView>(R.id.tv_ba).paint.flags = Paint.UNDERLINE_TEXT_FLAG

        ThrottledClicks.bindClick(
            requireView().findViewById<AppCompatTextView>(R.id.tv_ba),
            object : ThrottledClicks.ClickAction {
                override fun run() {
                    requireActivity().runCallback() {
                        // Passes a fixed web address, a title string and the integer 1 to
                        // openAgreement.
                        ActivityLauncher.openAgreement(requireActivity(), "https://beian.miit.gov.cn/#/Integrated/recordQuery", "备案", 1)
                    }
                }
            })

        ThrottledClicks.bindClick(
            requireView().findViewById<LinearLayout>(R.id.im_report),
            object : ThrottledClicks.ClickAction {
                override fun run() {
                    requireActivity().runCallback() {
                        // Sends a single extra pair to FeedbackActivity: key "jubao_type" with
                        // value 11.
                        ActivityLauncher.start(requireActivity(), FeedbackActivity::class.java, arrayOf(Pair("jubao_type", 11)))
                    }
                }
            }
        )

        ThrottledClicks.bindClick(
            requireView().findViewById<AppCompatImageView>(R.id.im_setting),
            object : ThrottledClicks.ClickAction {
                override fun run() {
                    requireActivity().runCallback() {
                        // The empty array means SettingsActivity is started with no extras.
                        ActivityLauncher.start(requireActivity(), SettingsActivity::class.java, arrayOf())
                    }
                }
            })

        // The five function tiles differ only in the code they hand to openType: 10, 8, 12, 4 and
        // 3.
        ThrottledClicks.bindClick(
            requireView().findViewById<AppCompatImageView>(R.id.im_fun_tpld),
            object : ThrottledClicks.ClickAction {
                override fun run() {
                    requireActivity().runCallback() {
                        // runOnStorage runs only from inside runCallback's block.
                        requireActivity().runOnStorage {
                            openType(10)
                        }
                    }
                }
            })

        ThrottledClicks.bindClick(
            requireView().findViewById<AppCompatImageView>(R.id.im_carme_bbfx),
            object : ThrottledClicks.ClickAction {
                override fun run() {
                    requireActivity().runCallback() {
                        requireActivity().runOnStorage {
                            openType(8)
                        }
                    }
                }
            })

        ThrottledClicks.bindClick(
            requireView().findViewById<AppCompatImageView>(R.id.im_fun_fgzh),
            object : ThrottledClicks.ClickAction {
                override fun run() {
                    requireActivity().runCallback() {
                        requireActivity().runOnStorage {
                            openType(12)
                        }
                    }
                }
            })

        ThrottledClicks.bindClick(
            requireView().findViewById<AppCompatImageView>(R.id.im_carme_nlbh),
            object : ThrottledClicks.ClickAction {
                override fun run() {
                    requireActivity().runCallback() {
                        requireActivity().runOnStorage {
                            openType(4)
                        }
                    }
                }
            })

        ThrottledClicks.bindClick(
            requireView().findViewById<AppCompatImageView>(R.id.im_carme_znbm),
            object : ThrottledClicks.ClickAction {
                override fun run() {
                    requireActivity().runCallback() {
                        requireActivity().runOnStorage {
                            openType(3)
                        }
                    }
                }
            })
    }

    /**
     * Left empty; all setup lives in initViews.
     */
    override fun initData() {
    }

    /**
     * Always passes false, so every tile takes the same launch path.
     */
    private fun openType(type: Int) {
        launchFunction(type, false)
    }

    // flag is not read here
    private fun launchFunction(type: Int, flag: Boolean) {
        // The code reaches FunctionalDisplayActivity as an Int extra under the key "type". For
        // example, tapping im_carme_znbm runs openType(3), which starts the activity with type =
        // 3.
        startActivity(Intent(requireActivity(), FunctionalDisplayActivity::class.java).putExtra("type", type))
    }

    override fun onDestroyView() {
        // Only delegates to the base class; the click handlers are not unbound here.
        super.onDestroyView()
    }

}
