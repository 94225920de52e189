package ro.evvono.dvt.ai;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.responses.GetSymbolLocationResponse;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public enum AISymbolSolver {
	INSTANCE;

	public List<String> getFullPathsFromCompiledFileQuery(String query, IProject iProject, BooleanSupplier isCanceled) {
		throw new UnsupportedOperationException();
	}

	public List<CodeSnippet> solveSymbol(String symbolQuery, int maxResults, IProject iProject, BooleanSupplier isCanceled) {
		throw new UnsupportedOperationException();
	}

	public List<String> getValidSymbols(List<String> symbols, IProject iProject, BooleanSupplier isCanceled) {
		throw new UnsupportedOperationException();
	}

	public GetSymbolLocationResponse.SymbolLocation getSymbolLocation(String simpleQuery, IProject iProject, BooleanSupplier isCanceled) {
		throw new UnsupportedOperationException();
	}

	public List<String> getSymbolsForAutocomplete(String symbolQuery, IProject iProject, BooleanSupplier isCanceled) {
		throw new UnsupportedOperationException();
	}

	public List<IRfNamedElement> getNamedElementsByName(String name, IProject iProject, BooleanSupplier isCanceled) {
		throw new UnsupportedOperationException();
	}
}
