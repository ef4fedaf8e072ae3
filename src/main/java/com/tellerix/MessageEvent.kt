package com.tellerix

/**
 * Posted on EventBus by AdActivity: 0 opened, 1 closed, 2 clicked.
 */
class MessageEvent(val message: Int)
