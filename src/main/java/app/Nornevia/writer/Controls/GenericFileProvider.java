/*
 * A FileProvider subclass with no added behaviour of its own.
 */
package app.Nornevia.writer.Controls;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
