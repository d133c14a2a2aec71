package app.core

/**
 * The settings under which notifications are grouped into batches; a candidate may key itself by
 * them.
 */
interface BatchConfig
