package net.sourceforge.zbar;

import java.util.Iterator;
import java.util.List;

/**
 * Replacement for ZBar's SymbolSet (ZBar's Java binding wraps a native library that is not served
 * here): the symbols that one scan found.
 */
public class SymbolSet implements Iterable<Symbol>
{
    private final List<Symbol> _symbols;

    SymbolSet( List<Symbol> symbols )
    {
        _symbols = symbols;
    }

    @Override
    public Iterator<Symbol> iterator()
    {
        return _symbols.iterator();
    }
}
