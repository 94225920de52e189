module tb_top;
	import tb_pkg::*;

	logic clk = 0;
	logic rst = 1;
	logic [7:0] x, y;
	logic [8:0] z;
	logic [3:0] count;

	top dut (
		.clk(clk),
		.rst(rst),
		.x(x),
		.y(y),
		.z(z),
		.count(count)
	);

	always #5 clk = ~clk;
endmodule
