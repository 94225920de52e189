`include "defines.svh"

package tb_pkg;

	class packet;
		rand bit [`DATA_WIDTH-1:0] addr;
		rand bit [`DATA_WIDTH-1:0] data;
		bit parity;

		constraint c_addr_range {
			addr < 8'h80;
		}

		constraint c_data_not_addr {
			data != addr;
		}
	endclass

	class driver;
		packet req;

		task drive(packet p);
			req = p;
		endtask
	endclass

	class env;
		driver m_driver;

		function new();
			m_driver = new();
		endfunction
	endclass

	class base_test;
		env m_env;

		function new();
			m_env = new();
		endfunction
	endclass

endpackage
