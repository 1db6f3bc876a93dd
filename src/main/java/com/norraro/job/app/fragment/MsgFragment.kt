/*
 * Hosts three message tabs (chat, invitation and notification) as child fragments inside
 * msg_content_frame. Only the chat tab is added at start. Each other tab is added the first time
 * its button is tapped, and from then on tabs are hidden and shown rather than replaced, so each
 * keeps its views and loaded data between switches. mCurrentFragment records the visible tab and
 * is set during init, before any click can switch.
 */
package com.norraro.job.app.fragment

import android.view.View

import androidx.fragment.app.Fragment

import com.norraro.job.app.R

/**
 * 消息
 */
class MsgFragment : DataLoadFragment(), View.OnClickListener {
    private lateinit var mChatFragment: MsgChatFragment
    private lateinit var mInviteFragment: MsgInviteFragment
    private lateinit var mNoticeFragment: MsgNoticeFragment

    /**
     * The tab now visible, which the next switch hides.
     */
    private lateinit var mCurrentFragment: Fragment

    override fun getLayoutResID(): Int =
        R.layout.fragment_msg

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        mChatFragment = MsgChatFragment()
        mInviteFragment = MsgInviteFragment()
        mNoticeFragment = MsgNoticeFragment()

        childFragmentManager
                .beginTransaction()
                .add(R.id.msg_content_frame, mChatFragment)
                .commit()
        mCurrentFragment = mChatFragment
    }

    private fun setListener() {
        val ids = intArrayOf(R.id.msg_btn_chat, R.id.msg_btn_invitation, R.id.msg_rl_notification)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.msg_btn_chat -> switchContent(mChatFragment)
            R.id.msg_btn_invitation -> switchContent(mInviteFragment)
            R.id.msg_rl_notification -> switchContent(mNoticeFragment)
        }
    }

    /**
     * Does nothing when the target is already showing. commitAllowingStateLoss lets a switch
     * commit even after state is saved, though such a change may be lost on restore.
     */
    private fun switchContent(to: Fragment?) {
        if (to != null && mCurrentFragment != to) {
            val transaction = childFragmentManager.beginTransaction()
            if (to.isAdded) {
                transaction.hide(mCurrentFragment).show(to).commitAllowingStateLoss()
            } else {
                // 隐藏当前Fragment，添加下一个Fragment
                transaction.hide(mCurrentFragment).add(R.id.msg_content_frame, to).commitAllowingStateLoss()
            }
            mCurrentFragment = to
        }
    }
}
