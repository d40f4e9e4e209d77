/*
 * Pairs one question text with its answer text for a question-and-answer list.
 */
package com.bluetooth.connect.scanner.auto.pair.models

data class FAQModel(val question: String, val answer: String)
