/*
 * Shows a list of CollageAction menu entries, one row each, built from CollageHeaderBinding with a
 * label, a colour and an icon chosen for that action. ListAdapter diffs each submitted list
 * through MenuDiffCallback. onBindViewHolder hands the row's item to MenuViewHolder.bind, which
 * fills the views and sets a click handler that routes the action to the single MenuListener given
 * at construction.
 */
package com.garviria.renrenex.telveren.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import collage3.MyCollageItem.CollageAction
import com.garviria.renrenex.telveren.MenuColors
import com.garviria.renrenex.telveren.MenuIcons
import com.garviria.util.android.ext.setTextColorRes
import app.telveren.binding.CollageHeaderBinding

class MenuAdapter(private val listener: MenuAdapter.MenuListener) :
    ListAdapter<CollageAction, MenuAdapter.MenuViewHolder>(MenuAdapter.MenuDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        val binding = CollageHeaderBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return MenuViewHolder(binding, listener)
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class MenuDiffCallback : DiffUtil.ItemCallback<CollageAction>() {
        /**
         * Identity is plain equality, so equal actions count as the same row.
         */
        override fun areItemsTheSame(oldItem: CollageAction, newItem: CollageAction): Boolean {
            return oldItem == newItem
        }

        /**
         * Only name is compared, so rows with equal names are not rebound.
         */
        override fun areContentsTheSame(oldItem: CollageAction, newItem: CollageAction): Boolean {
            return oldItem.name == newItem.name
        }
    }

    interface MenuListener {
        fun onDuplicate()

        fun onBackup()

        fun onCancel()

        fun onEdit()

        fun onDelete()
    }

    class MenuViewHolder(
        private val binding: CollageHeaderBinding,
        private val listener: MenuListener
    ) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(menuOption: CollageAction) {
            with(binding) {
                labelText.setText(menuOption.label)
                labelText.setTextColorRes(colorFor(menuOption))
                iconImage.setImageResource(iconFor(menuOption))

                // The handler is set again on each bind because rows are recycled, so it must
                // capture the item now shown.
                root.setOnClickListener { dispatch(menuOption) }
            }
        }

        private fun dispatch(menuOptions: CollageAction) {
            // Every action not listed, Cancel included, ends in onCancel.
            when (menuOptions) {
                CollageAction.Edit -> listener.onEdit()
                CollageAction.Backup -> listener.onBackup()
                CollageAction.Duplicate -> listener.onDuplicate()
                CollageAction.Delete -> listener.onDelete()

                else -> listener.onCancel()
            }
        }

        private fun iconFor(menuOptions: CollageAction): Int {
            // Delete, and any action not listed, takes the else branch and gets the DELETE icon.
            return when (menuOptions) {
                CollageAction.Edit -> MenuIcons.EDIT
                CollageAction.Backup -> MenuIcons.BACKUP
                CollageAction.Duplicate -> MenuIcons.DUPLICATE
                CollageAction.Cancel -> MenuIcons.CANCEL
                else -> MenuIcons.DELETE
            }
        }

        private fun colorFor(menuOptions: CollageAction): Int {
            // Only Delete gets its own colour; every other action uses DEFAULT.
            return when (menuOptions) {
                CollageAction.Delete -> MenuColors.DELETE
                else -> MenuColors.DEFAULT
            }
        }
    }
}
