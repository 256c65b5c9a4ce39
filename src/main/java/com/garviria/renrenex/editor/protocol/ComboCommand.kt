/*
 * Holds an ordered list of collage commands that acts as a single command. Adding unpacks nested
 * combos one level and folds mergeable commands together, and the list changes only through
 * insert.
 */
package com.garviria.renrenex.editor.protocol

import com.garviria.renrenex.model.collage.Collage

/**
 * 一個可以包含多個 CollageCommand 的 CollageCommand。
 * Do 的時候會依照順序把所有 sub command Do，Undo 就反過來。
 */
class ComboCommand(_commands: List<CollageCommand>) : CollageCommand() {

    private val commandList = mutableListOf<CollageCommand>()

    val commands: List<CollageCommand> get() = commandList

    val size: Int get() = commandList.size

    val isEmpty: Boolean get() = commandList.isEmpty()

    init {
        _commands.forEach { add(it) }
    }

    constructor(vararg _commands: CollageCommand) : this(_commands.toList())

    override fun scribe(writer: PropertyWriter) {
        val commands = mutableListOf<Scribable>().apply {
            commandList.forEach { add(it) }
        }

        writer.writeString(COMMAND_CLASS_NAME, ComboCommand::class.java.name)
        writer.writeList(COMMAND_LIST, commands)
    }

    /**
     * Empty commands are skipped, and an index out of range means append. If an existing command
     * accepts the new one, the existing command is removed and the merged result is inserted again
     * at its old index, where it may merge further. For example, in [A, B] where B accepts C,
     * adding C removes B and inserts B+C at index 1.
     */
    private fun insert(_command: CollageCommand, idx: Int) {
        if (_command.empty()) return

        val insertIdx = if (idx < 0 || idx >= commandList.size) commandList.size else idx

        val ableToMerge = commandList.find { it.isAbleToMerge(_command) }

        if (ableToMerge != null) {
            val existingCommandIdx = commandList.indexOf(ableToMerge)
            commandList.remove(ableToMerge)
            val mergedCmd = ableToMerge.merge(_command)
            insert(mergedCmd, existingCommandIdx)
            return
        }

        commandList.add(insertIdx, _command)
    }

    fun addAll(vararg _commands: CollageCommand) {
        _commands.forEach { add(it) }
    }

    fun add(command: CollageCommand) {
        // Only one level is unpacked: the sub-commands of a nested combo are inserted one by one,
        // so each can merge with commands already here.
        if (command is ComboCommand){
            command.commandList.forEach {
                insert(it, commandList.size)
            }
        } else {
            insert(command, commandList.size)
        }
    }

    /**
     * [add] under the name that the layout and slot-resize commands call.
     */
    fun addCommand(command: CollageCommand) = add(command)

    override fun doo(collage: Collage) {
        commandList.forEach { it.doo(collage) }
    }

    override fun undo(collage: Collage) =
        commandList.reversed().forEach { it.undo(collage) }

    override fun empty(): Boolean = size == 0

    /**
     * Builds a new combo from this one's commands plus the other command, so this combo's own list
     * is left unchanged.
     */
    override fun merge(otherCommand: CollageCommand): CollageCommand =
        ComboCommand(this).apply{ add(otherCommand) }

    override fun toString(): String =
        "ComboCommand ${commandList.map{ it.toString() }}"

    companion object {
        var deserializer: CommandDeserializer? = null

        /**
         * With no deserializer set, or when it returns null, this yields an empty combo.
         */
        fun restoreFrom(reader: PropertyReader): ComboCommand {
            val command = deserializer?.deserialize(reader)
            return if (command == null) {
                ComboCommand()
            } else {
                ComboCommand(command)
            }
        }
    }
}
