package com.garviria.renrenex.editor.commands

import androidx.annotation.Keep
import app.util.tryOrNull
import com.garviria.renrenex.editor.manipulator.diffCollages
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.model.collage.Collage

/**
 * A CollageCommand combining all the changes you performed to a Collage.
 * To create a diff, you have to initialize a SessionCommand with a start collage.
 * And call the finish method with the end collage.
 */
class SessionCommand : CollageCommand {
	private var command: CollageCommand? = null

	// when SessionCommand is created from `restore`, the startCollage will be null
	private var startCollage: Collage? = null

	/**
	 * Initialize a SessionCommand with the start collage
	 */
	constructor(startCollage: Collage?) {
		this.startCollage = startCollage?.copy()
	}

	/*
	For restoring from storage.
	 */
	constructor(diffCommand: CollageCommand) : this(null as Collage?) {
		command = diffCommand
	}

	/**
	 * Finish the session with an end collage
	 */
	fun finish(endCollage: Collage) {
		// Returns without effect on a restored session or on a second call.
		if (startCollage == null) return
		command = diffCollages(startCollage!!, endCollage)
		// Clearing the start makes finish run only once.
		startCollage = null
	}

	override fun doo(collage: Collage) {
		command?.doo(collage)
	}

	override fun empty(): Boolean {
		// A session that was never finished counts as empty.
		return command == null || command!!.empty()
	}

	/**
	 * An unfinished session writes nothing at all, not even its class name.
	 */
	override fun scribe(writer: PropertyWriter) {
		// please see comment in `restore`
		if (command == null) return

		val className = javaClass.name
		writer.writeString("CommandClassName", className)

		// The diff is nested under "commands", which restore reads back as a combo command.
		writer.writeScribed("commands", command!!)
	}

	override fun toString(): String {
		return "SessionCommand { $command }"
	}

	override fun undo(collage: Collage) {
		command?.undo(collage)
	}

	companion object {
		@Keep
		fun restoreFrom(reader: PropertyReader): SessionCommand? {
			// The stored "commands" entry is read as a combo command. If it cannot be
			// restored as a CollageCommand, null is returned instead of failing.
			val command =
				tryOrNull {
					// Any failure while reading yields null rather than an exception.
					reader.readScribed("commands", ComboCommand::restoreFrom) as? CollageCommand
				}
					?: return null

			return SessionCommand(command)
		}
	}
}
