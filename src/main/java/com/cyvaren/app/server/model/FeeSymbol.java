package com.cyvaren.app.server.model;

public class FeeSymbol {
}
