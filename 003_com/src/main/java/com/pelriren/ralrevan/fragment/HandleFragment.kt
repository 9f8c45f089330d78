/*
 * Shows a list of up to fourteen question-and-answer rows whose texts depend on the device maker,
 * and lets the user show or hide each answer by tapping its row. onCreateView inflates one layout
 * and keeps it in rootView. onActivityCreated then runs initData, which picks one of five string
 * sets from Build.MANUFACTURER and hides the rows that set does not fill, and initEvent, which
 * wires the click handlers. Each row is linked by id to a RelativeLayout container, a MyShowView
 * toggle, a question TextView and an answer TextView; tapping the container forwards the click to
 * the toggle. All lookups go through rootView, so it must be assigned before either init method
 * runs.
 */
package com.pelriren.ralrevan.fragment

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.ui.ids.ViewIds
import com.pelriren.ralrevan.debug.R
import com.pelriren.ralrevan.widget.MyShowView

/**
 * 用户手柄问题
 */
class HandleFragment : Fragment() {

    /**
     * Holds the tree inflated in onCreateView, and every findViewById in this class searches it.
     * Reading it before onCreateView has run throws UninitializedPropertyAccessException, and each
     * new inflation replaces the previous tree, so listeners and texts always apply to the latest
     * one.
     */
    private lateinit var rootView: View


    /**
     * The first read of instance creates the fragment under a lock (SYNCHRONIZED mode). Every
     * later read, from any thread, returns that same object rather than a new fragment, so callers
     * that use it all share one fragment instance.
     */
    companion object {
        val instance: HandleFragment by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            HandleFragment()
        }
    }

    /**
     * Inflates the layout with attachToRoot false, because the fragment framework adds the
     * returned view to the container itself; passing container still lets the layout's root use
     * that parent's layout parameters.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_devices_handle_common, container, false)
        // The same view is both returned to the framework and kept in rootView, so later lookups
        // search the tree that is actually on screen.
        return rootView
    }

    /**
     * Runs after onCreateView, so rootView is assigned and the fragment is attached to its
     * activity, which getString in initData needs. A new view is inflated each time the view is
     * recreated, and this method then runs again, so texts, hidden rows and listeners are applied
     * to each new tree.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Fills texts and hides unused rows first; initEvent does not read anything initData sets,
        // so the two steps only share rootView.
        initData()
        initEvent()
    }

    /**
     * Installs two listeners per row, for rows one to fourteen. Each MyShowView listener reads
     * that toggle's isExpanded when it fires: if true, the matching answer becomes VISIBLE,
     * otherwise it becomes GONE. The answer therefore copies the toggle's state instead of
     * flipping on its own. Each container listener calls performClick on its toggle, so a tap
     * anywhere in the row takes the same path. All fourteen rows get listeners even when initData
     * has hidden some; a GONE container takes no taps, so those listeners stay idle.
     */
    private fun initEvent() {
        // The toggle is looked up again inside the listener instead of being captured in a
        // variable; both lookups find the same view in rootView, so isExpanded is read from the
        // live widget at click time.
        rootView.findViewById<MyShowView>(ViewIds.show_one).setOnClickListener {
            // Example: on a click after which the toggle reports isExpanded true, answer one
            // becomes VISIBLE; on a click after which it reports false, the answer becomes GONE
            // and also gives up its space in the layout, unlike INVISIBLE.
            if (rootView.findViewById<MyShowView>(ViewIds.show_one).isExpanded) {
                rootView.findViewById<TextView>(ViewIds.handle_answer_one).visibility = View.VISIBLE
            } else {
                rootView.findViewById<TextView>(ViewIds.handle_answer_one).visibility = View.GONE
            }
        }

        // Same rule as row one, with toggle show_two deciding the visibility of handle_answer_two.
        rootView.findViewById<MyShowView>(ViewIds.show_two).setOnClickListener {
            if (rootView.findViewById<MyShowView>(ViewIds.show_two).isExpanded) {
                rootView.findViewById<TextView>(ViewIds.handle_answer_two).visibility = View.VISIBLE
            } else {
                rootView.findViewById<TextView>(ViewIds.handle_answer_two).visibility = View.GONE
            }
        }

        // Row three: show_three decides handle_answer_three.
        rootView.findViewById<MyShowView>(ViewIds.show_three).setOnClickListener {
            if (rootView.findViewById<MyShowView>(ViewIds.show_three).isExpanded) {
                rootView.findViewById<TextView>(ViewIds.handle_answer_three).visibility =
                    View.VISIBLE
            } else {
                rootView.findViewById<TextView>(ViewIds.handle_answer_three).visibility = View.GONE
            }
        }

        // Row four: show_four decides handle_answer_four.
        rootView.findViewById<MyShowView>(ViewIds.show_four).setOnClickListener {
            if (rootView.findViewById<MyShowView>(ViewIds.show_four).isExpanded) {
                rootView.findViewById<TextView>(ViewIds.handle_answer_four).visibility = View.VISIBLE
            } else {
                rootView.findViewById<TextView>(ViewIds.handle_answer_four).visibility = View.GONE
            }
        }

        rootView.findViewById<MyShowView>(ViewIds.show_five).setOnClickListener {
            if (rootView.findViewById<MyShowView>(ViewIds.show_five).isExpanded) {
                rootView.findViewById<TextView>(ViewIds.handle_answer_five).visibility = View.VISIBLE
            } else {
                rootView.findViewById<TextView>(ViewIds.handle_answer_five).visibility = View.GONE
            }
        }

        rootView.findViewById<MyShowView>(ViewIds.show_six).setOnClickListener {
            if (rootView.findViewById<MyShowView>(ViewIds.show_six).isExpanded) {
                rootView.findViewById<TextView>(ViewIds.handle_answer_six).visibility = View.VISIBLE
            } else {
                rootView.findViewById<TextView>(ViewIds.handle_answer_six).visibility = View.GONE
            }
        }

        rootView.findViewById<MyShowView>(ViewIds.show_seven).setOnClickListener {
            if (rootView.findViewById<MyShowView>(ViewIds.show_seven).isExpanded) {
                rootView.findViewById<TextView>(ViewIds.handle_answer_seven).visibility =
                    View.VISIBLE
            } else {
                rootView.findViewById<TextView>(ViewIds.handle_answer_seven).visibility = View.GONE
            }
        }

        // Row eight's toggle and answer ids are spelled show_eigth and handle_answer_eigth, while
        // its container and question ids use eight. Both spellings must stay as they are, because
        // each must match a name in ViewIds.
        rootView.findViewById<MyShowView>(ViewIds.show_eigth).setOnClickListener {
            if (rootView.findViewById<MyShowView>(ViewIds.show_eigth).isExpanded) {
                rootView.findViewById<TextView>(ViewIds.handle_answer_eigth).visibility =
                    View.VISIBLE
            } else {
                rootView.findViewById<TextView>(ViewIds.handle_answer_eigth).visibility = View.GONE
            }
        }

        rootView.findViewById<MyShowView>(ViewIds.show_nine).setOnClickListener {
            if (rootView.findViewById<MyShowView>(ViewIds.show_nine).isExpanded) {
                rootView.findViewById<TextView>(ViewIds.handle_answer_nine).visibility = View.VISIBLE
            } else {
                rootView.findViewById<TextView>(ViewIds.handle_answer_nine).visibility = View.GONE
            }
        }

        rootView.findViewById<MyShowView>(ViewIds.show_ten).setOnClickListener {
            if (rootView.findViewById<MyShowView>(ViewIds.show_ten).isExpanded) {
                rootView.findViewById<TextView>(ViewIds.handle_answer_ten).visibility = View.VISIBLE
            } else {
                rootView.findViewById<TextView>(ViewIds.handle_answer_ten).visibility = View.GONE
            }
        }

        rootView.findViewById<MyShowView>(ViewIds.show_eleven).setOnClickListener {
            if (rootView.findViewById<MyShowView>(ViewIds.show_eleven).isExpanded) {
                rootView.findViewById<TextView>(ViewIds.handle_answer_eleven).visibility =
                    View.VISIBLE
            } else {
                rootView.findViewById<TextView>(ViewIds.handle_answer_eleven).visibility = View.GONE
            }
        }
        // Row twelve is GONE for makers that fall to the else branch of initData, so this listener
        // only fires on the other makers.
        rootView.findViewById<MyShowView>(ViewIds.show_twelve).setOnClickListener {
            if (rootView.findViewById<MyShowView>(ViewIds.show_twelve).isExpanded) {
                rootView.findViewById<TextView>(ViewIds.handle_answer_twelve).visibility =
                    View.VISIBLE
            } else {
                rootView.findViewById<TextView>(ViewIds.handle_answer_twelve).visibility = View.GONE
            }
        }

        // Rows thirteen and fourteen stay visible only in the xiaomi, redmi and blackshark branch;
        // every other branch hides them, so these two listeners fire only on those devices.
        rootView.findViewById<MyShowView>(ViewIds.show_thirteen).setOnClickListener {
            if (rootView.findViewById<MyShowView>(ViewIds.show_thirteen).isExpanded) {
                rootView.findViewById<TextView>(ViewIds.handle_answer_thirteen).visibility =
                    View.VISIBLE
            } else {
                rootView.findViewById<TextView>(ViewIds.handle_answer_thirteen).visibility =
                    View.GONE
            }
        }

        rootView.findViewById<MyShowView>(ViewIds.show_fourteen).setOnClickListener {
            if (rootView.findViewById<MyShowView>(ViewIds.show_fourteen).isExpanded) {
                rootView.findViewById<TextView>(ViewIds.handle_answer_fourteen).visibility =
                    View.VISIBLE
            } else {
                rootView.findViewById<TextView>(ViewIds.handle_answer_fourteen).visibility =
                    View.GONE
            }
        }


        // Container-to-toggle forwarding. View.performClick calls the OnClickListener set on the
        // toggle above, so each row's show/hide rule sits in one listener and a tap on the
        // container and a tap on the toggle behave alike. All listeners are set in this method
        // before any tap can arrive, so the order of the two groups here has no effect.
        rootView.findViewById<RelativeLayout>(ViewIds.handle_container_one).setOnClickListener {
            // The forwarded click goes through the toggle's own click handling, including anything
            // MyShowView does there before its listener reads isExpanded.
            rootView.findViewById<MyShowView>(ViewIds.show_one).performClick()
        }
        rootView.findViewById<RelativeLayout>(ViewIds.handle_container_two).setOnClickListener {
            rootView.findViewById<MyShowView>(ViewIds.show_two).performClick()
        }
        rootView.findViewById<RelativeLayout>(ViewIds.handle_container_three).setOnClickListener {
            rootView.findViewById<MyShowView>(ViewIds.show_three).performClick()
        }
        rootView.findViewById<RelativeLayout>(ViewIds.handle_container_four).setOnClickListener {
            rootView.findViewById<MyShowView>(ViewIds.show_four).performClick()
        }
        rootView.findViewById<RelativeLayout>(ViewIds.handle_container_five).setOnClickListener {
            rootView.findViewById<MyShowView>(ViewIds.show_five).performClick()
        }
        rootView.findViewById<RelativeLayout>(ViewIds.handle_container_six).setOnClickListener {
            rootView.findViewById<MyShowView>(ViewIds.show_six).performClick()
        }
        rootView.findViewById<RelativeLayout>(ViewIds.handle_container_seven).setOnClickListener {
            rootView.findViewById<MyShowView>(ViewIds.show_seven).performClick()
        }
        // Container eight forwards to show_eigth: the container id uses eight and the toggle id
        // uses eigth, and each must stay spelled as it is.
        rootView.findViewById<RelativeLayout>(ViewIds.handle_container_eight).setOnClickListener {
            rootView.findViewById<MyShowView>(ViewIds.show_eigth).performClick()
        }
        rootView.findViewById<RelativeLayout>(ViewIds.handle_container_nine).setOnClickListener {
            rootView.findViewById<MyShowView>(ViewIds.show_nine).performClick()
        }
        rootView.findViewById<RelativeLayout>(ViewIds.handle_container_ten).setOnClickListener {
            rootView.findViewById<MyShowView>(ViewIds.show_ten).performClick()
        }
        rootView.findViewById<RelativeLayout>(ViewIds.handle_container_eleven).setOnClickListener {
            rootView.findViewById<MyShowView>(ViewIds.show_eleven).performClick()
        }
        rootView.findViewById<RelativeLayout>(ViewIds.handle_container_twelve).setOnClickListener {
            rootView.findViewById<MyShowView>(ViewIds.show_twelve).performClick()
        }
        // Rows thirteen and fourteen are GONE in every branch of initData except the first, so
        // these two forwards only matter on those makers' devices.
        rootView.findViewById<RelativeLayout>(ViewIds.handle_container_thirteen)
            .setOnClickListener {
                rootView.findViewById<MyShowView>(ViewIds.show_thirteen).performClick()
            }

        rootView.findViewById<RelativeLayout>(ViewIds.handle_container_fourteen)
            .setOnClickListener {
                rootView.findViewById<MyShowView>(ViewIds.show_fourteen).performClick()
            }


    }


    /**
     * Picks one of five string sets from the lowercased Build.MANUFACTURER, writes its questions
     * and answers into the row TextViews, and hides the rows that set does not cover. The xiaomi,
     * redmi and blackshark branch fills all fourteen rows. The huawei/honor, realme/oppo and
     * iqoo/vivo branches fill twelve rows and hide thirteen and fourteen. Any other maker falls to
     * else, which fills eleven rows and hides twelve to fourteen. Rows a branch does not fill keep
     * the layout's own text. Visibility is only ever set to GONE here; that is enough because each
     * run works on a freshly inflated rootView.
     */
    private fun initData() {

        // Kotlin's lowercase() uses the invariant locale, so matching does not change with the
        // device language. Example: MANUFACTURER "Xiaomi" becomes "xiaomi" and takes the first
        // branch; "OPPO" becomes "oppo" and takes the third; "samsung" matches no label and takes
        // else. Each label must equal the whole string, so a value with any extra characters also
        // goes to else.
        when (Build.MANUFACTURER.lowercase()) {
            "xiaomi", "redmi", "blackshark" -> {
                // Sets questions for all fourteen rows, because this branch hides no container.
                rootView.findViewById<TextView>(ViewIds.handle_question_one).text =
                    getString(R.string.xiaomi_handle_question_one)
                rootView.findViewById<TextView>(ViewIds.handle_question_two).text =
                    getString(R.string.xiaomi_handle_question_two)
                rootView.findViewById<TextView>(ViewIds.handle_question_three).text =
                    getString(R.string.xiaomi_handle_question_three)
                rootView.findViewById<TextView>(ViewIds.handle_question_four).text =
                    getString(R.string.xiaomi_handle_question_four)
                rootView.findViewById<TextView>(ViewIds.handle_question_five).text =
                    getString(R.string.xiaomi_handle_question_five)
                rootView.findViewById<TextView>(ViewIds.handle_question_six).text =
                    getString(R.string.xiaomi_handle_question_six)
                rootView.findViewById<TextView>(ViewIds.handle_question_seven).text =
                    getString(R.string.xiaomi_handle_question_seven)
                rootView.findViewById<TextView>(ViewIds.handle_question_eight).text =
                    getString(R.string.xiaomi_handle_question_eight)
                rootView.findViewById<TextView>(ViewIds.handle_question_nine).text =
                    getString(R.string.xiaomi_handle_question_nine)
                rootView.findViewById<TextView>(ViewIds.handle_question_ten).text =
                    getString(R.string.xiaomi_handle_question_ten)
                rootView.findViewById<TextView>(ViewIds.handle_question_eleven).text =
                    getString(R.string.xiaomi_handle_question_eleven)
                rootView.findViewById<TextView>(ViewIds.handle_question_twelve).text =
                    getString(R.string.xiaomi_handle_question_twelve)
                rootView.findViewById<TextView>(ViewIds.handle_question_thirteen).text =
                    getString(R.string.xiaomi_handle_question_thirteen)
                rootView.findViewById<TextView>(ViewIds.handle_question_fourteen).text =
                    getString(R.string.xiaomi_handle_question_fourteen)


                // Answers one to fourteen go into the same TextViews whose visibility initEvent
                // switches; setting text here does not change whether an answer is shown.
                rootView.findViewById<TextView>(ViewIds.handle_answer_one).text =
                    getString(R.string.xiaomi_handle_answer_one)
                rootView.findViewById<TextView>(ViewIds.handle_answer_two).text =
                    getString(R.string.xiaomi_handle_answer_two)
                rootView.findViewById<TextView>(ViewIds.handle_answer_three).text =
                    getString(R.string.xiaomi_handle_answer_three)
                rootView.findViewById<TextView>(ViewIds.handle_answer_four).text =
                    getString(R.string.xiaomi_handle_answer_four)
                rootView.findViewById<TextView>(ViewIds.handle_answer_five).text =
                    getString(R.string.xiaomi_handle_answer_five)
                rootView.findViewById<TextView>(ViewIds.handle_answer_six).text =
                    getString(R.string.xiaomi_handle_answer_six)
                rootView.findViewById<TextView>(ViewIds.handle_answer_seven).text =
                    getString(R.string.xiaomi_handle_answer_seven)
                // The view id is spelled handle_answer_eigth and the string name uses eight; every
                // branch pairs them the same way.
                rootView.findViewById<TextView>(ViewIds.handle_answer_eigth).text =
                    getString(
                        R.string.xiaomi_handle_answer_eight
                    )
                rootView.findViewById<TextView>(ViewIds.handle_answer_nine).text =
                    getString(
                        R.string.xiaomi_handle_answer_nine
                    )
                rootView.findViewById<TextView>(ViewIds.handle_answer_ten).text =
                    getString(
                        R.string.xiaomi_handle_answer_ten
                    )
                rootView.findViewById<TextView>(ViewIds.handle_answer_eleven).text =
                    getString(R.string.xiaomi_handle_answer_eleven)
                rootView.findViewById<TextView>(ViewIds.handle_answer_twelve).text =
                    getString(R.string.xiaomi_handle_answer_twelve)
                rootView.findViewById<TextView>(ViewIds.handle_answer_thirteen).text =
                    getString(R.string.xiaomi_handle_answer_thirteen)
                rootView.findViewById<TextView>(ViewIds.handle_answer_fourteen).text =
                    getString(R.string.xiaomi_handle_answer_fourteen)
            }
            "huawei", "honor" -> {
                // Hides rows thirteen and fourteen, because this branch sets only twelve questions
                // and answers below; without this, those two rows would stay in the list with
                // texts this branch never sets.
                rootView.findViewById<RelativeLayout>(ViewIds.handle_container_fourteen).visibility =
                    View.GONE
                rootView.findViewById<RelativeLayout>(ViewIds.handle_container_thirteen).visibility =
                    View.GONE
                // The handle_line views for rows thirteen and fourteen are set to GONE along with
                // the containers, so nothing from those two rows stays visible.
                rootView.findViewById<View>(ViewIds.handle_line_fourteen).visibility = View.GONE
                rootView.findViewById<View>(ViewIds.handle_line_thirteen).visibility = View.GONE
                // Questions one to twelve from the huawei set, one for each row left visible.
                rootView.findViewById<TextView>(ViewIds.handle_question_one).text =
                    getString(R.string.huawei_handle_question_one)
                rootView.findViewById<TextView>(ViewIds.handle_question_two).text =
                    getString(R.string.huawei_handle_question_two)
                rootView.findViewById<TextView>(ViewIds.handle_question_three).text =
                    getString(R.string.huawei_handle_question_three)
                rootView.findViewById<TextView>(ViewIds.handle_question_four).text =
                    getString(R.string.huawei_handle_question_four)
                rootView.findViewById<TextView>(ViewIds.handle_question_five).text =
                    getString(R.string.huawei_handle_question_five)
                rootView.findViewById<TextView>(ViewIds.handle_question_six).text =
                    getString(R.string.huawei_handle_question_six)
                rootView.findViewById<TextView>(ViewIds.handle_question_seven).text =
                    getString(R.string.huawei_handle_question_seven)
                rootView.findViewById<TextView>(ViewIds.handle_question_eight).text =
                    getString(R.string.huawei_handle_question_eight)
                rootView.findViewById<TextView>(ViewIds.handle_question_nine).text =
                    getString(R.string.huawei_handle_question_nine)
                rootView.findViewById<TextView>(ViewIds.handle_question_ten).text =
                    getString(R.string.huawei_handle_question_ten)
                rootView.findViewById<TextView>(ViewIds.handle_question_eleven).text =
                    getString(R.string.huawei_handle_question_eleven)
                rootView.findViewById<TextView>(ViewIds.handle_question_twelve).text =
                    getString(R.string.huawei_handle_question_twelve)


                // Answers one to twelve; answers thirteen and fourteen are not set because their
                // rows are GONE.
                rootView.findViewById<TextView>(ViewIds.handle_answer_one).text =
                    getString(R.string.huawei_handle_answer_one)
                rootView.findViewById<TextView>(ViewIds.handle_answer_two).text =
                    getString(R.string.huawei_handle_answer_two)
                rootView.findViewById<TextView>(ViewIds.handle_answer_three).text =
                    getString(R.string.huawei_handle_answer_three)
                rootView.findViewById<TextView>(ViewIds.handle_answer_four).text =
                    getString(R.string.huawei_handle_answer_four)
                rootView.findViewById<TextView>(ViewIds.handle_answer_five).text =
                    getString(R.string.huawei_handle_answer_five)
                rootView.findViewById<TextView>(ViewIds.handle_answer_six).text =
                    getString(R.string.huawei_handle_answer_six)
                rootView.findViewById<TextView>(ViewIds.handle_answer_seven).text =
                    getString(R.string.huawei_handle_answer_seven)
                // handle_answer_eigth receives the huawei string named with eight, following the
                // same spelling split as the other branches.
                rootView.findViewById<TextView>(ViewIds.handle_answer_eigth).text =
                    getString(R.string.huawei_handle_answer_eight)
                rootView.findViewById<TextView>(ViewIds.handle_answer_nine).text =
                    getString(R.string.huawei_handle_answer_nine)
                rootView.findViewById<TextView>(ViewIds.handle_answer_ten).text =
                    getString(R.string.huawei_handle_answer_ten)
                rootView.findViewById<TextView>(ViewIds.handle_answer_eleven).text =
                    getString(R.string.huawei_handle_answer_eleven)
                rootView.findViewById<TextView>(ViewIds.handle_answer_twelve).text =
                    getString(R.string.huawei_handle_answer_twelve)
            }
            "realme", "oppo" -> {
                // Both "realme" and "oppo" land here and get the same twelve-row layout as the
                // huawei branch, with rows thirteen and fourteen and their lines hidden.
                rootView.findViewById<RelativeLayout>(ViewIds.handle_container_fourteen).visibility =
                    View.GONE
                rootView.findViewById<RelativeLayout>(ViewIds.handle_container_thirteen).visibility =
                    View.GONE
                rootView.findViewById<View>(ViewIds.handle_line_fourteen).visibility = View.GONE
                rootView.findViewById<View>(ViewIds.handle_line_thirteen).visibility = View.GONE

                // Questions one to twelve from the oppo set; the row count matches the containers
                // left visible above.
                rootView.findViewById<TextView>(ViewIds.handle_question_one).text =
                    getString(R.string.oppo_handle_question_one)
                rootView.findViewById<TextView>(ViewIds.handle_question_two).text =
                    getString(R.string.oppo_handle_question_two)
                rootView.findViewById<TextView>(ViewIds.handle_question_three).text =
                    getString(R.string.oppo_handle_question_three)
                rootView.findViewById<TextView>(ViewIds.handle_question_four).text =
                    getString(R.string.oppo_handle_question_four)
                rootView.findViewById<TextView>(ViewIds.handle_question_five).text =
                    getString(R.string.oppo_handle_question_five)
                rootView.findViewById<TextView>(ViewIds.handle_question_six).text =
                    getString(R.string.oppo_handle_question_six)
                rootView.findViewById<TextView>(ViewIds.handle_question_seven).text =
                    getString(R.string.oppo_handle_question_seven)
                rootView.findViewById<TextView>(ViewIds.handle_question_eight).text =
                    getString(R.string.oppo_handle_question_eight)
                rootView.findViewById<TextView>(ViewIds.handle_question_nine).text =
                    getString(R.string.oppo_handle_question_nine)
                rootView.findViewById<TextView>(ViewIds.handle_question_ten).text =
                    getString(R.string.oppo_handle_question_ten)
                rootView.findViewById<TextView>(ViewIds.handle_question_eleven).text =
                    getString(R.string.oppo_handle_question_eleven)
                rootView.findViewById<TextView>(ViewIds.handle_question_twelve).text =
                    getString(R.string.oppo_handle_question_twelve)

                // Answers one to twelve from the oppo set, paired by index with the questions, so
                // row n shows oppo question n and oppo answer n.
                rootView.findViewById<TextView>(ViewIds.handle_answer_one).text =
                    getString(R.string.oppo_handle_answer_one)
                rootView.findViewById<TextView>(ViewIds.handle_answer_two).text =
                    getString(R.string.oppo_handle_answer_two)
                rootView.findViewById<TextView>(ViewIds.handle_answer_three).text =
                    getString(R.string.oppo_handle_answer_three)
                rootView.findViewById<TextView>(ViewIds.handle_answer_four).text =
                    getString(R.string.oppo_handle_answer_four)
                rootView.findViewById<TextView>(ViewIds.handle_answer_five).text =
                    getString(R.string.oppo_handle_answer_five)
                rootView.findViewById<TextView>(ViewIds.handle_answer_six).text =
                    getString(R.string.oppo_handle_answer_six)
                rootView.findViewById<TextView>(ViewIds.handle_answer_seven).text =
                    getString(R.string.oppo_handle_answer_seven)
                // Row eight's answer view again uses the eigth spelling, while its string uses
                // eight.
                rootView.findViewById<TextView>(ViewIds.handle_answer_eigth).text =
                    getString(
                        R.string.oppo_handle_answer_eight
                    )
                rootView.findViewById<TextView>(ViewIds.handle_answer_nine).text =
                    getString(
                        R.string.oppo_handle_answer_nine
                    )
                rootView.findViewById<TextView>(ViewIds.handle_answer_ten).text =
                    getString(
                        R.string.oppo_handle_answer_ten
                    )
                rootView.findViewById<TextView>(ViewIds.handle_answer_eleven).text =
                    getString(R.string.oppo_handle_answer_eleven)
                rootView.findViewById<TextView>(ViewIds.handle_answer_twelve).text =
                    getString(R.string.oppo_handle_answer_twelve)
            }
            "iqoo", "vivo" -> {
                // "iqoo" and "vivo" share this branch; it hides the same two rows and two lines as
                // the other twelve-row branches.
                rootView.findViewById<RelativeLayout>(ViewIds.handle_container_fourteen).visibility =
                    View.GONE
                rootView.findViewById<RelativeLayout>(ViewIds.handle_container_thirteen).visibility =
                    View.GONE
                rootView.findViewById<View>(ViewIds.handle_line_fourteen).visibility = View.GONE
                rootView.findViewById<View>(ViewIds.handle_line_thirteen).visibility = View.GONE
                // Questions one to twelve from the vivo set.
                rootView.findViewById<TextView>(ViewIds.handle_question_one).text =
                    getString(R.string.vivo_handle_question_one)
                rootView.findViewById<TextView>(ViewIds.handle_question_two).text =
                    getString(R.string.vivo_handle_question_two)
                rootView.findViewById<TextView>(ViewIds.handle_question_three).text =
                    getString(R.string.vivo_handle_question_three)
                rootView.findViewById<TextView>(ViewIds.handle_question_four).text =
                    getString(R.string.vivo_handle_question_four)
                rootView.findViewById<TextView>(ViewIds.handle_question_five).text =
                    getString(R.string.vivo_handle_question_five)
                rootView.findViewById<TextView>(ViewIds.handle_question_six).text =
                    getString(R.string.vivo_handle_question_six)
                rootView.findViewById<TextView>(ViewIds.handle_question_seven).text =
                    getString(R.string.vivo_handle_question_seven)
                rootView.findViewById<TextView>(ViewIds.handle_question_eight).text =
                    getString(R.string.vivo_handle_question_eight)
                rootView.findViewById<TextView>(ViewIds.handle_question_nine).text =
                    getString(R.string.vivo_handle_question_nine)
                rootView.findViewById<TextView>(ViewIds.handle_question_ten).text =
                    getString(R.string.vivo_handle_question_ten)
                rootView.findViewById<TextView>(ViewIds.handle_question_eleven).text =
                    getString(R.string.vivo_handle_question_eleven)
                rootView.findViewById<TextView>(ViewIds.handle_question_twelve).text =
                    getString(R.string.vivo_handle_question_twelve)

                // Answers one to twelve from the vivo set, paired by index with the questions
                // above.
                rootView.findViewById<TextView>(ViewIds.handle_answer_one).text =
                    getString(R.string.vivo_handle_answer_one)
                rootView.findViewById<TextView>(ViewIds.handle_answer_two).text =
                    getString(R.string.vivo_handle_answer_two)
                rootView.findViewById<TextView>(ViewIds.handle_answer_three).text =
                    getString(R.string.vivo_handle_answer_three)
                rootView.findViewById<TextView>(ViewIds.handle_answer_four).text =
                    getString(R.string.vivo_handle_answer_four)
                rootView.findViewById<TextView>(ViewIds.handle_answer_five).text =
                    getString(R.string.vivo_handle_answer_five)
                rootView.findViewById<TextView>(ViewIds.handle_answer_six).text =
                    getString(R.string.vivo_handle_answer_six)
                rootView.findViewById<TextView>(ViewIds.handle_answer_seven).text =
                    getString(R.string.vivo_handle_answer_seven)
                rootView.findViewById<TextView>(ViewIds.handle_answer_eigth).text =
                    getString(
                        R.string.vivo_handle_answer_eight
                    )
                rootView.findViewById<TextView>(ViewIds.handle_answer_nine).text =
                    getString(
                        R.string.vivo_handle_answer_nine
                    )
                rootView.findViewById<TextView>(ViewIds.handle_answer_ten).text =
                    getString(
                        R.string.vivo_handle_answer_ten
                    )
                rootView.findViewById<TextView>(ViewIds.handle_answer_eleven).text =
                    getString(R.string.vivo_handle_answer_eleven)
                rootView.findViewById<TextView>(ViewIds.handle_answer_twelve).text =
                    getString(R.string.vivo_handle_answer_twelve)
            }
            else -> {
                // Fallback for any maker not named in the labels above. It shows eleven rows, one
                // fewer than the named twelve-row branches, so containers twelve, thirteen and
                // fourteen are all hidden.
                rootView.findViewById<RelativeLayout>(ViewIds.handle_container_fourteen).visibility =
                    View.GONE
                rootView.findViewById<RelativeLayout>(ViewIds.handle_container_thirteen).visibility =
                    View.GONE
                // Row twelve is hidden only in this branch; in the huawei, oppo and vivo branches
                // it stays visible and gets text.
                rootView.findViewById<RelativeLayout>(ViewIds.handle_container_twelve).visibility =
                    View.GONE
                // Hides the lines for rows twelve to fourteen together with their containers, so
                // nothing from those rows stays visible.
                rootView.findViewById<View>(ViewIds.handle_line_fourteen).visibility = View.GONE
                rootView.findViewById<View>(ViewIds.handle_line_thirteen).visibility = View.GONE
                rootView.findViewById<View>(ViewIds.handle_line_twelve).visibility = View.GONE
                // Questions one to eleven from the common set, matching the eleven rows left
                // visible.
                rootView.findViewById<TextView>(ViewIds.handle_question_one).text =
                    getString(R.string.common_handle_question_one)
                rootView.findViewById<TextView>(ViewIds.handle_question_two).text =
                    getString(R.string.common_handle_question_two)
                rootView.findViewById<TextView>(ViewIds.handle_question_three).text =
                    getString(R.string.common_handle_question_three)
                rootView.findViewById<TextView>(ViewIds.handle_question_four).text =
                    getString(R.string.common_handle_question_four)
                rootView.findViewById<TextView>(ViewIds.handle_question_five).text =
                    getString(R.string.common_handle_question_five)
                rootView.findViewById<TextView>(ViewIds.handle_question_six).text =
                    getString(R.string.common_handle_question_six)
                rootView.findViewById<TextView>(ViewIds.handle_question_seven).text =
                    getString(R.string.common_handle_question_seven)
                rootView.findViewById<TextView>(ViewIds.handle_question_eight).text =
                    getString(R.string.common_handle_question_eight)
                rootView.findViewById<TextView>(ViewIds.handle_question_nine).text =
                    getString(R.string.common_handle_question_nine)
                rootView.findViewById<TextView>(ViewIds.handle_question_ten).text =
                    getString(R.string.common_handle_question_ten)
                rootView.findViewById<TextView>(ViewIds.handle_question_eleven).text =
                    getString(R.string.common_handle_question_eleven)


                // Answers one to eleven from the common set, paired by index with the questions
                // above.
                rootView.findViewById<TextView>(ViewIds.handle_answer_one).text =
                    getString(R.string.common_handle_answer_one)
                rootView.findViewById<TextView>(ViewIds.handle_answer_two).text =
                    getString(R.string.common_handle_answer_two)
                rootView.findViewById<TextView>(ViewIds.handle_answer_three).text =
                    getString(R.string.common_handle_answer_three)
                rootView.findViewById<TextView>(ViewIds.handle_answer_four).text =
                    getString(R.string.common_handle_answer_four)
                rootView.findViewById<TextView>(ViewIds.handle_answer_five).text =
                    getString(R.string.common_handle_answer_five)
                rootView.findViewById<TextView>(ViewIds.handle_answer_six).text =
                    getString(R.string.common_handle_answer_six)
                rootView.findViewById<TextView>(ViewIds.handle_answer_seven).text =
                    getString(R.string.common_handle_answer_seven)
                // Row eight's answer again pairs the view id spelled eigth with the string named
                // with eight.
                rootView.findViewById<TextView>(ViewIds.handle_answer_eigth).text =
                    getString(
                        R.string.common_handle_answer_eight
                    )
                rootView.findViewById<TextView>(ViewIds.handle_answer_nine).text =
                    getString(
                        R.string.common_handle_answer_nine
                    )
                rootView.findViewById<TextView>(ViewIds.handle_answer_ten).text =
                    getString(
                        R.string.common_handle_answer_ten
                    )
                // Last answer set in this branch; nothing is written to answer twelve because its
                // row is GONE.
                rootView.findViewById<TextView>(ViewIds.handle_answer_eleven).text =
                    getString(R.string.common_handle_answer_eleven)

            }
        }
    }
}
