/*
 * Rebuilds editor commands from a scribe reader by reading a stored class name and dispatching to
 * the matching command type's restoreFrom. deserialize is the public entry and calls readCommand,
 * which either hands off to readComboCommand for a ComboCommand or walks a chain of exact name
 * comparisons. readComboCommand calls readCommand again for each list entry, so combos can nest to
 * any depth and every nested entry goes through the same dispatch. A name that matches no branch
 * yields null, and both callers turn that into an exception rather than skipping it.
 */
package scribe

import com.garviria.renrenex.editor.commands.CollageAddScrapCommand
import com.garviria.renrenex.editor.commands.CollageApplyGridCommand
import com.garviria.renrenex.editor.commands.CollageApplyPageAnimationCommand
import com.garviria.renrenex.editor.commands.CollageRemoveScrapCommand
import com.garviria.renrenex.editor.commands.CollageUpdateBackgroundCommand
import com.garviria.renrenex.editor.commands.CollageUpdateGridBorderCommand
import com.garviria.renrenex.editor.commands.CollageUpdateGridCornerCommand
import com.garviria.renrenex.editor.commands.CollageUpdateSizeCommand
import com.garviria.renrenex.editor.commands.CollageUpdateTemplateCommand
import com.garviria.renrenex.editor.commands.ScrapClearCutoutCommand
import com.garviria.renrenex.editor.commands.ScrapFreezeCommand
import com.garviria.renrenex.editor.commands.ScrapUnFreezeCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateBorderModelCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateClippingPathCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateConfigurationCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateCutoutCropCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateCutoutShapeCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateEffectsCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateIsPlaceholderCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateIsStockPhotoCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateMaskCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateMuteCommand
import com.garviria.renrenex.editor.commands.ScrapUpdatePositionCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateRawSourceCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateReplacePlaceholderInstructionsCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateSizeCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateSketchCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateSlotCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateSourceCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateStickToCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateTextBGColorCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateTextCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateTextModelCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateVideoModelCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateZIndexCommand
import com.garviria.renrenex.editor.commands.SessionCommand
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.CommandDeserializer
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.editor.protocol.IScribeReader
import com.garviria.renrenex.editor.protocol.IScribeable

/**
 * Has no fields, so one instance can be reused for any number of reads; each call works only
 * through the reader it is given.
 */
class CommandReader : CommandDeserializer {
    /**
     * Returns the restored command for the name stored under the key CommandClassName, or null
     * when that key reads as null or the name is not one of the handled classes. The comparison is
     * against Class.name, the fully qualified JVM name, so moving or renaming any listed command
     * class changes the expected string, and data holding the old name stops matching.
     */
    private fun readCommand(reader: IScribeReader): IScribeable? {
        // A missing name returns before any command-specific reading is attempted.
        val commandClassName = reader.readString("CommandClassName")
                ?: return null
        // ComboCommand is checked before the single-command chain and returned directly, because
        // it is built from a list of nested commands rather than through a restoreFrom call.
        if (commandClassName == ComboCommand::class.java.name) {
            return readComboCommand(reader)
        }
        // Stays null unless a branch below matches; the matching branch passes the same reader on
        // to that class's restoreFrom to build the instance.
        var command: CollageCommand? = null
        // Branches are tried top to bottom and at most one runs, since each compares against a
        // different class's name; a new command type needs its own branch here, or its name falls
        // through to null.
        if (commandClassName == CollageAddScrapCommand::class.java.name) {
            command = CollageAddScrapCommand.restoreFrom(reader)
        } else if (commandClassName == CollageApplyGridCommand::class.java.name) {
            command = CollageApplyGridCommand.restoreFrom(reader)
        } else if (commandClassName == CollageApplyPageAnimationCommand::class.java.name) {
            command = CollageApplyPageAnimationCommand.restoreFrom(reader)
        } else if (commandClassName == CollageRemoveScrapCommand::class.java.name) {
            command = CollageRemoveScrapCommand.restoreFrom(reader)
        } else if (commandClassName == CollageUpdateBackgroundCommand::class.java.name) {
            command = CollageUpdateBackgroundCommand.restoreFrom(reader)
        } else if (commandClassName == CollageUpdateGridBorderCommand::class.java.name) {
            command = CollageUpdateGridBorderCommand.restoreFrom(reader)
        } else if (commandClassName == CollageUpdateGridCornerCommand::class.java.name) {
            command = CollageUpdateGridCornerCommand.restoreFrom(reader)
        } else if (commandClassName == CollageUpdateSizeCommand::class.java.name) {
            command = CollageUpdateSizeCommand.restoreFrom(reader)
        } else if (commandClassName == CollageUpdateTemplateCommand::class.java.name) {
            command = CollageUpdateTemplateCommand.restoreFrom(reader)
        } else if (commandClassName == ScrapClearCutoutCommand::class.java.name) {
            command = ScrapClearCutoutCommand.restoreFrom(reader)
        } else if (commandClassName == ScrapFreezeCommand::class.java.name) {
            command = ScrapFreezeCommand.restoreFrom(reader)
        } else if (commandClassName == ScrapUnFreezeCommand::class.java.name) {
            command = ScrapUnFreezeCommand.restoreFrom(reader)
        } else if (commandClassName == ScrapUpdateBorderModelCommand::class.java.name) {
            command = ScrapUpdateBorderModelCommand.restoreFrom(reader)
        } else if (commandClassName == ScrapUpdateClippingPathCommand::class.java.name) {
            command = ScrapUpdateClippingPathCommand.restoreFrom(reader)
        } else if (commandClassName == ScrapUpdateConfigurationCommand::class.java.name) {
            command = ScrapUpdateConfigurationCommand.restoreFrom(reader)
        } else if (commandClassName == ScrapUpdateCutoutCropCommand::class.java.name) {
            command = ScrapUpdateCutoutCropCommand.restoreFrom(reader)
        } else if (commandClassName == ScrapUpdateCutoutShapeCommand::class.java.name) {
            command = ScrapUpdateCutoutShapeCommand.restoreFrom(reader)
        } else if (commandClassName == ScrapUpdateEffectsCommand::class.java.name) {
            command = ScrapUpdateEffectsCommand.restoreFrom(reader)
        } else if (commandClassName == ScrapUpdateIsPlaceholderCommand::class.java.name) {
            command = ScrapUpdateIsPlaceholderCommand.restoreFrom(reader)
        } else if (commandClassName == ScrapUpdateIsStockPhotoCommand::class.java.name) {
            command = ScrapUpdateIsStockPhotoCommand.restoreFrom(reader)
        } else if (commandClassName == ScrapUpdateMaskCommand::class.java.name) {
            command = ScrapUpdateMaskCommand.restoreFrom(reader)
        } else if (commandClassName == ScrapUpdateMuteCommand::class.java.name) {
            command = ScrapUpdateMuteCommand.restoreFrom(reader)
        } else if (commandClassName == ScrapUpdatePositionCommand::class.java.name) {
            command = ScrapUpdatePositionCommand.restoreFrom(reader)
        } else if (commandClassName == ScrapUpdateRawSourceCommand::class.java.name) {
            command = ScrapUpdateRawSourceCommand.restoreFrom(reader)
        } else if (commandClassName == ScrapUpdateReplacePlaceholderInstructionsCommand::class.java.name) {
            command = ScrapUpdateReplacePlaceholderInstructionsCommand.restoreFrom(reader)
        } else if (commandClassName == ScrapUpdateSizeCommand::class.java.name) {
            command = ScrapUpdateSizeCommand.restoreFrom(reader)
        } else if (commandClassName == ScrapUpdateSketchCommand::class.java.name) {
            command = ScrapUpdateSketchCommand.restoreFrom(reader)
        } else if (commandClassName == ScrapUpdateSlotCommand::class.java.name) {
            command = ScrapUpdateSlotCommand.restoreFrom(reader)
        } else if (commandClassName == ScrapUpdateSourceCommand::class.java.name) {
            command = ScrapUpdateSourceCommand.restoreFrom(reader)
        } else if (commandClassName == ScrapUpdateStickToCommand::class.java.name) {
            command = ScrapUpdateStickToCommand.restoreFrom(reader)
        } else if (commandClassName == ScrapUpdateTextBGColorCommand::class.java.name) {
            command = ScrapUpdateTextBGColorCommand.restoreFrom(reader)
        } else if (commandClassName == ScrapUpdateTextCommand::class.java.name) {
            command = ScrapUpdateTextCommand.restoreFrom(reader)
        } else if (commandClassName == ScrapUpdateTextModelCommand::class.java.name) {
            command = ScrapUpdateTextModelCommand.restoreFrom(reader)
        } else if (commandClassName == ScrapUpdateVideoModelCommand::class.java.name) {
            command = ScrapUpdateVideoModelCommand.restoreFrom(reader)
        } else if (commandClassName == ScrapUpdateZIndexCommand::class.java.name) {
            command = ScrapUpdateZIndexCommand.restoreFrom(reader)
        } else if (commandClassName == SessionCommand::class.java.name) {
            command = SessionCommand.restoreFrom(reader)
        }
        // Null here means a name was read but matched no branch; deserialize and readComboCommand
        // both treat that as an error.
        return command
    }

    /**
     * Builds a ComboCommand from the entries under CommandList, each read through readCommand, so
     * an entry may itself be a ComboCommand.
     */
    private fun readComboCommand(reader: IScribeReader): ComboCommand {
        // The !! throws on any entry whose name is missing or unknown, so one unreadable entry
        // aborts the whole combo instead of leaving a gap. The cast to List<CollageCommand> is not
        // checked element by element at runtime, because generic types are erased.
        val commandList = reader.readList("CommandList") { readCommand(it)!! } as List<CollageCommand>
        return ComboCommand(commandList)
    }

    /**
     * Entry point required by CommandDeserializer; it reads one top-level command, single or
     * combo.
     */
    override fun deserialize(reader: IScribeReader): CollageCommand {
        val scribable = readCommand(reader)
        // The cast is to a non-null type, so a null from readCommand (missing or unmatched name)
        // throws here instead of reaching the caller as null.
        return scribable as CollageCommand
    }
}
