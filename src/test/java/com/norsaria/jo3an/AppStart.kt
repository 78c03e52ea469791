package com.norsaria.jo3an

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Locale

/**
 * The app's start here: Robolectric hosts it as a phone would, against the backend stand-in. After
 * launch it reads commands from standard input, one a line, and after each prints the visible texts
 * and saves a screenshot under target/screens/:
 *   tap <id> | tapText <text> | type <id> <text> | back | wait <ms> | quit
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class AppStart {

    @Test
    fun run() {
        val phone = Phone().start()
        var step = 0
        fun show(what: String) {
            val shot = phone.screenshot(File(String.format(Locale.ROOT, "target/screens/%03d.png", step++)))
            println("== $what: ${phone.activity?.javaClass?.simpleName} ($shot)")
            phone.texts().forEach { println("  $it") }
        }
        show("start")
        for (line in generateSequence { readLine() }) {
            val words = line.trim().split(" ", limit = 3)
            try {
                when (words[0]) {
                    "tap" -> phone.tap(words[1])
                    "tapText" -> phone.tapText(line.trim().substringAfter(" "))
                    "type" -> phone.type(words[1], words.getOrElse(2) { "" })
                    "back" -> phone.back()
                    "wait" -> phone.settle(words.getOrElse(1) { "1500" }.toLong())
                    "quit" -> break
                    "" -> continue
                    else -> { println("unknown command: $line"); continue }
                }
            } catch (e: Exception) {
                println("failed: $e")
            }
            show(line.trim())
        }
        phone.stop()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
